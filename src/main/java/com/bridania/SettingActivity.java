/*
 * Edits the reading preferences held by ReadSettingEntity. initActivityViews sets each checkbox
 * and radio group from the stored values, and only then attaches this activity as listener, so the
 * initial state is not written back. Each later change is written straight to the entity. Radio
 * choices map to stored numbers through parallel id and value arrays, which value() looks up.
 */
package com.bridania;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridania.entities.ReadSettingEntity;

/**
 * 阅读设置：全屏、音量键翻页、按键灯、屏幕休眠、预下载章数、翻页方式，改动即存入 ReadSettingEntity，
 * 阅读页 onResume 时重新读取
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Each ids array and its values array are index-aligned and must keep the same length.
	 */
	private static final int[] SCREEN_OFF_IDS = {R.id.screenOffSystem, R.id.screenOffNever}, SCREEN_OFF = {0, -1};
	private static final int[] DOWNLOAD_IDS = {R.id.download3, R.id.download5, R.id.download10}, DOWNLOAD = {3, 5, 10};
	private static final int[] PAGE_MODE_IDS = {R.id.pageMode1, R.id.pageMode2, R.id.pageMode3}, PAGE_MODE = {1, 2, 3};
	private ReadSettingEntity setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is applied before super.onCreate sets the content view.
		if (getIntent().getBooleanExtra("isFull", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentView() {
		return R.layout.read_setting;
	}

	@Override
	protected void initActivityViews() {
		setting = new ReadSettingEntity(this);
		((TextView) findViewById(R.id.tvTitle)).setText("阅读设置");
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		check(R.id.settingFullScreen, setting.getShowfullscreen());
		check(R.id.settingVolumeKey, setting.getVolumekey());
		check(R.id.settingDisableLight, setting.getDisableLight());
		choose(R.id.settingScreenOff, SCREEN_OFF_IDS, SCREEN_OFF, setting.getScreenOffTime());
		choose(R.id.settingDownload, DOWNLOAD_IDS, DOWNLOAD, setting.getAutoDownLoadCount());
		choose(R.id.settingPageMode, PAGE_MODE_IDS, PAGE_MODE, setting.getChangePage());
	}

	private void check(int id, boolean on) {
		CompoundButton box = (CompoundButton) findViewById(id);
		// setChecked runs before the listener is attached, so it does not trigger a write.
		box.setChecked(on);
		box.setOnCheckedChangeListener(this);
	}

	private void choose(int groupId, int[] ids, int[] values, int value) {
		RadioGroup group = (RadioGroup) findViewById(groupId);
		for (int i = 0; i < values.length; i++) {
			// A stored value that is not in the array leaves the group with no button checked.
			if (values[i] == value) {
				group.check(ids[i]);
			}
		}
		// Attached after the check so the initial selection is not saved again.
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean on) {
		switch (box.getId()) {
		case R.id.settingFullScreen:
			setting.setShowfullscreen(on);
			break;
		case R.id.settingVolumeKey:
			setting.setVolumekey(on);
			break;
		case R.id.settingDisableLight:
			setting.setDisableLight(on);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.settingScreenOff:
			setting.setScreenOffTime(value(SCREEN_OFF_IDS, SCREEN_OFF, checkedId));
			break;
		case R.id.settingDownload:
			// Example: checking download10 in the download group stores 10.
			setting.setAutoDownLoadCount(value(DOWNLOAD_IDS, DOWNLOAD, checkedId));
			break;
		case R.id.settingPageMode:
			setting.setChangePage(value(PAGE_MODE_IDS, PAGE_MODE, checkedId));
			break;
		}
	}

	private static int value(int[] ids, int[] values, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return values[i];
			}
		}
		// An unknown id, such as -1 when a group is cleared, falls back to the first value.
		return values[0];
	}
}
