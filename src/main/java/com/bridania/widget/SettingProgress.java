/*
 * Shows a popup with a 0–100 reading progress slider and previous and next chapter links. The
 * slider reads and writes the position through the shared PageFactory, and each applied change
 * reloads the page in the hosting ReadActivity. showAtLocation re-syncs the slider to the
 * factory's current progress before showing. The listener is muted during that sync so it does not
 * move the reader.
 */
package com.bridania.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.readhelper.PageFactory;

/**
 * 显示阅读进度
 */
public class SettingProgress extends PopupWindow {

    //进度条
    private SeekBar progressSeekBar;
    //上一章 下一章
    private TextView textPre, textNext;

    /**
     * Starts false, so slider changes before the first showAtLocation are ignored. After that it
     * is false only during the programmatic sync.
     */
    private boolean isChange = false;

    private PageFactory pageFactory;

    public SettingProgress(final Context context, final PageFactory pf) {
        super(context);
        this.pageFactory = pf;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.booksetting_changeprogress, null);

        progressSeekBar = (SeekBar) view.findViewById(R.id.progressSeekBar);
        // Slider units from 0 to 100 are passed to PageFactory.setProgress unchanged.
        progressSeekBar.setMax(100);
        progressSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (isChange) {
                            pf.setProgress(progress);
                            ((ReadActivity) context).reloadPage();
                        }
                    }
                });

        textPre = (TextView) view.findViewById(R.id.processPre);
        textNext = (TextView) view.findViewById(R.id.processNext);
        // Chapter moves send the literal strings "pre" and "next" to the activity.
        textPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).goChapter("pre");
            }
        });

        textNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).goChapter("next");
            }
        });

        // 设置View
        this.setContentView(view);
        // 设置宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xde000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The flag is lowered before setProgress so the resulting onProgressChanged is skipped. It
        // is raised again before showing so that user drags are applied.
        isChange = false;
        progressSeekBar.setProgress(pageFactory.getProgress());
        isChange = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
