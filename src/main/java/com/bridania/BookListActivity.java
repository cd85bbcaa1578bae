/*
 * Lists books in a pull-to-refresh list, 20 per page, fetched from BookUtils on a new thread for
 * each load. In rank mode the ranking list for sClass is fetched; otherwise the words and process
 * radio filters apply, and changing either one clears the list and reloads page 1. Each worker
 * posts its result to the handler, tagged in arg1 with the value of request at the time it was
 * issued. Every page-1 load increments request, and any reply whose tag no longer matches is
 * dropped, so only the newest list or filter choice reaches the screen. parseInitData picks the
 * error, empty or list view; parseMoreData appends a further page.
 */
package com.bridania;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.adapter.BookDetailListImgAdapter;
import com.bridania.comp.BookUtils;
import com.bridania.comp.CFun;
import com.bridania.comp.CommonHttpTools;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.utils.HtmlUtil;
import com.bridania.widget.DefaultLoadDialog;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity {
	private Handler handler;
	private static final int HANDLER_INIT_LIST=1;
	private static final int HANDLER_LOAD_MORE=2;
	private BookDetailListImgAdapter adapter;
	/**
	 * A reply with exactly this many items is taken to mean another page may follow.
	 */
	private final int pageSize=20;
	private boolean isRank=false;
	private String sClass;
	private String bClass;
	private Dialog dialog;
	private View noDataView;
	private View errorView;
	private RadioGroup groupWords;
	private RadioGroup groupProcess;
	private PullToRefreshListView pullToRefreshListView;
	/** Counts page-1 requests; a reply to an earlier one than the latest is dropped. */
	private int request;
	
	/**
	 * The handler is created with the no-argument constructor, so it uses the looper of the thread
	 * constructing the activity, and its messages are handled there rather than on the worker
	 * threads.
	 */
	public BookListActivity(){
		super();
		sClass="0";
		bClass="0";
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A reply arriving while the activity is finishing only dismisses the loading
				// dialog.
				if(BookListActivity.this.isFinishing()){
					dialog.dismiss();
					return;
				}
				// A reply for filters or a list that a later page-1 request replaced is dropped; a
				// dropped load-more still ends its loading state.
				if(msg.arg1!=request){
					if(msg.what==HANDLER_LOAD_MORE) pullToRefreshListView.onPullUpRefreshComplete();
					return;
				}
				switch(msg.what){
				case HANDLER_INIT_LIST:
					parseInitData(msg.obj);
					break;
				case HANDLER_LOAD_MORE:
					parseMoreData(msg.obj);
					break;
				}
			}
		};
	}
	@Override
	protected int getContentView() {
		return R.layout.booklist;
	}
	@Override
	protected void initActivityViews() {
		Intent intent=this.getIntent();
		// Missing extras leave both classes at "0"; isRank is true only when the "to" extra is 2.
		if(intent.hasExtra("sc")){
			sClass=intent.getStringExtra("sc");
		}
		if(intent.hasExtra("bc")){
			bClass=intent.getStringExtra("bc");
		}
		String title=intent.getStringExtra("ctitle");
		isRank=intent.getIntExtra("to", 0)==2 ;
		groupWords=(RadioGroup)findViewById(R.id.groupWords);
		groupProcess=(RadioGroup)findViewById(R.id.groupProcess);
		
		Button button=(Button)findViewById(R.id.btnLeft);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BookListActivity.this.finish();
			}
		});
		TextView tv =(TextView)findViewById(R.id.tvTitle);
		tv.setText(title);
		noDataView=findViewById(R.id.no_data);
		errorView=findViewById(R.id.error);
		// Tapping the error view retries page 1 with the current filters, showing the dialog
		// again.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});
		adapter=new BookDetailListImgAdapter(this);
		// In rank mode no filter listeners are attached, so changing the radio groups never
		// triggers a reload.
		if(isRank){
			 adapter.showRank();
		}else{
			 groupWords.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					LoadData();
				}
			});
			 
			groupProcess.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					LoadData();
				}
			});
		}
		pullToRefreshListView=new PullToRefreshListView(BookListActivity.this);
		// Pull-up loading is off and scroll loading is on, so reaching the end of the list is what
		// calls onPullUpToRefresh and loads the next page.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView=pullToRefreshListView.getRefreshableView();
		int padding=getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
		listView.setPadding(padding,0,padding,0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				Intent intent =new Intent(BookListActivity.this,BookDetailActivity.class);
				intent.putExtra("bid", adapter.getItem(position).getBId());
				BookListActivity.this.startActivity(intent);
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(false);	
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		FrameLayout container=(FrameLayout)findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		dialog= new DefaultLoadDialog(this,R.style.loading_dialog);
	}
	@Override
	protected void prepareActivityData() {
		pullToRefreshListView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		dialog.show();
		loadData(false);
	}
	/**
	 * Unlike loadData, clears the adapter first, so old results for the previous filters vanish
	 * while the dialog shows.
	 */
	private void LoadData(){
		List<AppBookDetail> list=new ArrayList<AppBookDetail>();
		dialog.show();
		adapter.setData(list);
		loadData(false);
	}
	private void loadData(final boolean isLoadMore){
		// Page-1 loads take a new number and load-more reuses the current one. Example: after
		// page-1 request 3, a scroll sends load-more tagged 3; a filter change then makes request
		// 4, so the load-more reply (3) is dropped and only ends the loading footer.
		final int current = isLoadMore ? request : ++request;
		new Thread(new Runnable() {
			public void run() {
				List<AppBookDetail> res=null;
				// Both filters are read once when the load starts; a change after that starts a
				// separate page-1 load.
				String words=GetWords();
				String process=GetProcess();
				try{
					int page = 1;
					if(isLoadMore){
						// The page asked for is one more than the page count that
						// CommonHttpTools.GetPageCount gives for the items already shown and
						// pageSize.
						int pageCount=CommonHttpTools.GetPageCount(adapter.getCount(), pageSize);
						page=pageCount+1;
					}
					if(isRank){
						res=BookUtils.getBookListRank(page, sClass);
					}else{
						res=BookUtils.getBookList(page,"",bClass, sClass,words, process);
					}
					// Introductions are converted from HTML to plain text here, before the list
					// reaches the adapter.
					if(res!=null && !res.isEmpty()){
						for(AppBookDetail bookDetail:res){
							bookDetail.setIntroduction(HtmlUtil.getTextFromHtml(bookDetail.getIntroduction()));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally{
					// The finally block always posts a reply, so the UI leaves its loading state
					// even when the fetch throws; res is then null, or the list as partly
					// converted.
					if(isLoadMore){
						handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, current, 0, res));
					}else{
						handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, current, 0, res));
					}
				} 
			}
		}).start();
	}
	private String GetWords(){
		String r="0";
		// Maps the checked words button to "1" to "3"; no selection or any other id sends "0".
		// GetProcess does the same with "1" and "2".
		switch(groupWords.getCheckedRadioButtonId()){
		case R.id.radio_w_1:
			r="1";
			break;
		case R.id.radio_w_2:
			r="2";
			break;
		case R.id.radio_w_3:
			r="3";
			break;
		default:
			r="0";
		}
		return r;
	}
	private String GetProcess(){
		String r="0";
		switch(groupProcess.getCheckedRadioButtonId()){
		case R.id.radio_p_1:
			r="1";
			break;
		case R.id.radio_p_2:
			r="2";
			break;
		default:
			r="0";
		}
		return r;
	}
	@SuppressWarnings("unchecked")
	private void parseInitData(Object data) {
		List<AppBookDetail> list = (List<AppBookDetail>) data;
		// null is treated as a failed fetch and shows the tappable error view; an empty list shows
		// the no-data view and stops further paging.
		if (list == null) {
			pullToRefreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}else if (list.size() == 0) {
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			pullToRefreshListView.setHasMoreData(false);
		} else {
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			// Example: 20 items keep scroll loading on; 13 items mark the end of the data.
			if(list.size()==pageSize){
				pullToRefreshListView.setHasMoreData(true);
			}else{
				pullToRefreshListView.setHasMoreData(false);
			}
			adapter.setData(list);
		}
		// Runs for all three outcomes, ending both the dialog and the pull-down state.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}
	@SuppressWarnings("unchecked")
	private void parseMoreData(Object data) {
		List<AppBookDetail> list = (List<AppBookDetail>) data;
		// A failed or empty further page only stops paging; the rows already shown stay and no
		// error view appears.
		if (list == null || list.size() == 0) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			if(list.size()==pageSize){
				pullToRefreshListView.setHasMoreData(true);
			}else{
				pullToRefreshListView.setHasMoreData(false);
			}
			adapter.append(list);
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		ReadSettingEntity setting=new ReadSettingEntity(this);
		final RelativeLayout dayNightCover=(RelativeLayout)findViewById(R.id.dayNightCover);
		if(setting.GetNightStatus()){
			dayNightCover.setVisibility(View.VISIBLE);
		}else{
			dayNightCover.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Removes queued replies so none is handled after destruction; worker threads already
		// running are not stopped.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
