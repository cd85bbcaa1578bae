/*
 * Shows one book's chapter list in a fragment built from the launching intent's extras, and lets
 * the user re-sort it and batch-download chapters. onCreate copies the extras into fields, wires
 * the header and download controls, and then calls initChapter, which swaps in a fresh
 * BookDetailChapterFragment whenever the radio group changes. The download control uses its own
 * label text as its state: the idle label starts a download through the current fragment, and any
 * other label stops it. DownChapterStop resets that state. The back button and the back key both
 * call the fragment's goToReadFirst.
 */
package com.bridania;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.entities.ReadSettingEntity;
import com.bridania.fragment.BookDetailChapterFragment;

public class BookDetailChapterMoreActivity extends FragmentActivity {
	private int bId=0;
	private int bookingClass=0;
	private String cover="";
	private FragmentManager fragmentManager;
	private int lastChapterId;
	private int bookStatus;
	private boolean isRead;
	private LinearLayout batchDownload;
	private String bName;
	private String author;
	private int rankClass=0;
	private TextView txtDownText;
	private ProgressBar progressDown;
	private int cId;
	/**
	 * Replaced on every initChapter call, so the click handlers and the back key always act on the
	 * most recently committed fragment.
	 */
	BookDetailChapterFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent	intent=this.getIntent();
		this.bId=intent.getIntExtra("bid", 0);
		this.bookingClass=intent.getIntExtra("bookingclass", 0);
		this.lastChapterId=intent.getIntExtra("lastChapterId", 0);
		this.bookStatus=intent.getIntExtra("bookStatus", 0);
		this.cId = intent.getIntExtra("cid", 0);
		this.bName=intent.getStringExtra("bname");
		this.author=intent.getStringExtra("author");
		// Without this extra, cover keeps its empty default, while bName and author are left as
		// whatever getStringExtra returns for a missing key.
		if(intent.hasExtra("cover")){
			cover=intent.getStringExtra("cover");
		}
		this.isRead=intent.getBooleanExtra("isRead", false);
		boolean isFull=intent.getBooleanExtra("isFull",false);
		// The fullscreen flag is set before setContentView, so the layout is inflated into a
		// window that already has it.
		if(isFull){
    		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		this.setContentView(R.layout.bookdetail_chaptermore);
		this.fragmentManager=getSupportFragmentManager();
		RadioGroup   radioGroup =(RadioGroup)findViewById(R.id.group1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio_1 gives rclass 0 and any other checked id gives 1; each change rebuilds
				// the whole fragment instead of re-sorting the existing one.
				if(checkedId==R.id.radio_1){
					rankClass=0;
				}else{
					rankClass=1;
				}
				initChapter();
			}
		});
		this.txtDownText=(TextView)findViewById(R.id.txtDownWord);
		this.progressDown=(ProgressBar)findViewById(R.id.progressLoading);
		this.batchDownload=(LinearLayout)findViewById(R.id.linearlayoutBatchDownload);
		batchDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the exact idle label means no download is running. Setting the label to the
				// in-progress text here is what makes the next click take the stop branch.
				if(txtDownText.getText().equals("下载后续已购章节")){
					progressDown.setVisibility(View.VISIBLE);
					txtDownText.setText("正在下载");
					fragment.DownChapterFile();
				}else{
					fragment.DownChapterFileStop();
					DownChapterStop("下载已停止");
				}
			}
		});
		TextView tv =(TextView) this.findViewById(R.id.tvTitle);
		tv.setText(String.format(getString(R.string.catalog2), bName));
		Button button=(Button)this.findViewById(R.id.btnLeft);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.goToReadFirst();
				BookDetailChapterMoreActivity.this.finish();
			}
		});
		// With no cid the batch download control is never shown; setBatchDownLoadHide lets code
		// holding this activity hide it later as well.
		if (this.cId==0) {
			batchDownload.setVisibility(View.GONE);
		}
		initChapter();
	}
	
	public void setBatchDownLoadHide(){
		batchDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Every call builds a new fragment and replaces the container's content, so the fragment keeps
	 * no state across sort changes except what is passed in this bundle.
	 */
	private void initChapter(){
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		fragment = new BookDetailChapterFragment();
		Bundle b=new Bundle();
		b.putInt("bid", bId);
		b.putInt("bookingclass", bookingClass);
		b.putInt("cid", this.cId);
		b.putString("cover", cover);
		b.putString("bname", bName);
		b.putString("author", author);
		b.putInt("rclass", this.rankClass);
		b.putInt("lastChapterId", this.lastChapterId);
		b.putInt("bookStatus", this.bookStatus);
		b.putBoolean("isRead", this.isRead);
		fragment.setArguments(b);
		transaction.replace(R.id.fragment_container1, fragment);
		transaction.commit();
	}
	/**
	 * Restores the idle label so the next click starts a download again, hides the progress bar,
	 * and shows msg as a long toast.
	 */
	public void DownChapterStop(String msg){
		txtDownText.setText("下载后续已购章节");
		progressDown.setVisibility(View.GONE);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a night-mode change made elsewhere takes effect on return.
		ReadSettingEntity setting=new ReadSettingEntity(this);
		final RelativeLayout dayNightCover=(RelativeLayout)findViewById(R.id.dayNightCover);
		if(setting.GetNightStatus()){
			dayNightCover.setVisibility(View.VISIBLE);
		}else{
			dayNightCover.setVisibility(View.GONE);
		}

	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 // Once finishing, keys are consumed without touching the fragment.
		 if (this.isFinishing())
			 return true;
		 // Back calls goToReadFirst before the default handling, which closes the activity, the
		 // same as the left header button.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 fragment.goToReadFirst();
		 }
		 return super.onKeyDown(keyCode, event);
	}
}
