/*
 * Full-screen loading dialog whose progress bar is driven by a background thread that posts to
 * handlerPB every 100 ms. The handler adds less as ProcessStep grows, so the bar fills fast and
 * then creeps. dismiss only pauses posting through canRun, and show resets the counters and starts
 * a new worker if the previous one has ended.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bridania.R;

public class DefaultLoadDialog extends Dialog {

    private ProgressBar pbLoading;
    private Thread thread;
    private int ProcessStep = 1;
    private int ProcessTotal = 0;
    private boolean canRun = true;

    @Override
    public void show() {
        canRun = true;
        ProcessTotal = 0;
        ProcessStep = 1;
        // A worker still running (the one started at construction) goes on from step 1.
        if (!thread.isAlive()) StartProcess();
        super.show();
    }

    @Override
    public void dismiss() {
        canRun = false;
        super.dismiss();
    }

    public DefaultLoadDialog(Context context) {
        super(context);
        this.initView(context);
    }

    public DefaultLoadDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_default_loading, null);
        this.setContentView(v);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        Window w = this.getWindow();
        w.setWindowAnimations(R.style.dialogWindowAnim);
        w.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
        // The bar maximum is 400. If each message is handled at the step it was sent, steps 1-18
        // add 19 down to 2 (189 in all) and steps 19-200 add 1 each (182 more), so a full run ends
        // at 371 of 400.
        pbLoading.setMax(20 * 20);
        StartProcess();
    }

    /**
     * The no-arg Handler binds to the Looper of the constructing thread, so the dialog has to be
     * built on a thread that has one. As a field initializer it exists before initView starts the
     * worker.
     */
    private Handler handlerPB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProcessTotal += (ProcessStep < 19) ? (20 - ProcessStep)
                            : 1;
                    pbLoading.setProgress(ProcessTotal);
                    break;
            }
        }

    };

    private void StartProcess() {
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ProcessStep = 1;
                    while (ProcessStep <= 10 * 20) {
                        // While canRun is false the loop skips the sleep but still counts up, so a
                        // dismissed worker runs on to step 200 and ends almost at once.
                        if (canRun) {
                            Message msg = new Message();
                            msg.what = 1;
                            handlerPB.sendMessage(msg);
                            Thread.sleep(100);
                        }
                        ProcessStep++;
                    }

                } catch (InterruptedException e) {
                }
            }

        });
        thread.start();
    }

}
