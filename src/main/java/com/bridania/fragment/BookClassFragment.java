/*
 * Shows a paged list of books filtered by three choices: a category picked with ten radio buttons,
 * a process step and a word-count step. Each filter change clears the list, shows the loading
 * dialog and fetches page 1 on a background thread through BookUtils.getBookList, stripping HTML
 * from each introduction. The worker posts its list to a Handler tagged with the request counter;
 * a page-1 reply replaces the list and picks among the list, empty and error views, while a
 * scroll-to-end reply appends. initViews wires all listeners, then starts the first load.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridania.BookDetailActivity;
import com.bridania.R;
import com.bridania.adapter.BookDetailListImgAdapter;
import com.bridania.comp.BookUtils;
import com.bridania.comp.CFun;
import com.bridania.comp.CommonHttpTools;
import com.bridania.entities.AppBookDetail;
import com.bridania.utils.HtmlUtil;
import com.bridania.widget.DefaultLoadDialog;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BookClassFragment extends StatefulFragment{
	private Dialog dialog;

    private PullToRefreshListView pullToRefreshListView;
    
    private BookDetailListImgAdapter adapter;
    
    private RadioGroup groupProcess;
    
    private RadioGroup groupWords;
    
    /**
     * Rows per requested page; a reply holding exactly this many rows is taken to mean more may
     * follow.
     */
    private final int pageSize = 20;
    
	private final static int HANDLER_INIT_LIST = 1;

    private final static int HANDLER_LOAD_MORE = 2;
    
    private RadioButton rc0;
    
    private RadioButton rc1;
    
    private RadioButton rc2;
    
    private RadioButton rc3;
    
    private RadioButton rc4;
    
    private RadioButton rc5;
    
    private RadioButton rc6;
    
    private RadioButton rc7;
    
    private RadioButton rc8;
    
    private RadioButton rc9;
    
    /**
     * Sent with every request; every assignment in this code sets it to "0".
     */
    private String sClass="0";
    
    /**
     * Process filter, 0 to 2, set from groupProcess and sent unchanged with each request.
     */
    private int processStep = 0;
    
    private int wordStep = 0;
    
    /**
     * Category sent with each request, "0" to "9", matching the index of the checked rc button.
     */
    private String bClass="0";
    
    /**
     * Shown instead of the list when page 1 comes back empty.
     */
    private View noDataView;

    /**
     * Shown instead of the list when page 1 fails; tapping it retries.
     */
    private View errorView;

    /** Counts page-1 requests; a reply to an earlier one than the latest is dropped. */
    private int request;
    
    @Override
	protected void initViews(View view) {
		super.initViews(view);
		rc0 = (RadioButton)view.findViewById(R.id.radio_c_0);
		rc1 = (RadioButton)view.findViewById(R.id.radio_c_1);
		rc2 = (RadioButton)view.findViewById(R.id.radio_c_2);
		rc3 = (RadioButton)view.findViewById(R.id.radio_c_3);
		rc4 = (RadioButton)view.findViewById(R.id.radio_c_4);
		rc5 = (RadioButton)view.findViewById(R.id.radio_c_5);
		rc6 = (RadioButton)view.findViewById(R.id.radio_c_6);
		rc7 = (RadioButton)view.findViewById(R.id.radio_c_7);
		rc8 = (RadioButton)view.findViewById(R.id.radio_c_8);
		rc9 = (RadioButton)view.findViewById(R.id.radio_c_9);
		
		// Each button passes its own index 0–9 to selBookClass, which sets the category and
		// reloads.
		rc0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(0);
			}
		});
		
		rc1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(1);
			}
		});
		
		rc2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(2);
			}
		});
		
		rc3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(3);
			}
		});
		
		rc4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(4);
			}
		});
		
		rc5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(5);
			}
		});
		
		rc6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(6);
			}
		});
		
		rc7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(7);
			}
		});
		
		rc8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(8);
			}
		});
		
		rc9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selBookClass(9);
			}
		});
		
		adapter = new BookDetailListImgAdapter(getActivity());
		
		noDataView = view.findViewById(R.id.no_data);

        errorView = view.findViewById(R.id.error);
        
        // This listener and the filter listeners use dialog, which is only assigned further down;
        // that works because clicks arrive after initViews has returned.
        errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});

        pullToRefreshListView = new PullToRefreshListView(getActivity());
		pullToRefreshListView.setPullLoadEnabled(false);
		// Load-more comes from scrolling to the end rather than from a pull gesture; both routes
		// end in onPullUpToRefresh.
		pullToRefreshListView.setScrollLoadEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        int standardPadding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
        listView.setPadding(standardPadding, 0, standardPadding, 0);
        listView.setAdapter(adapter);
        // Opens the detail screen with the bid of the tapped row, read from the adapter at the
        // clicked position.
        listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(), BookDetailActivity.class);
						intent.putExtra("bid", adapter.getItem(position).getBId());
						getActivity().startActivity(intent);
						
					}
				});
		// Pull-down reloads page 1 and bumps the request counter; pull-up asks for the next page
		// under the current counter.
		pullToRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});

        FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
        container.addView(pullToRefreshListView);
		
        // Created before the first dialog.show() at the end of initViews and before any listener
        // can fire.
        dialog = new DefaultLoadDialog(getActivity(),R.style.loading_dialog);
        
        groupProcess = (RadioGroup) view.findViewById(R.id.groupProcess);
        
        groupProcess.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio_p_1 sends 1 and radio_p_2 sends 2. Any other id, including -1 when the
				// group is cleared, sends 0. These values go unchanged to getBookList.
				switch(checkedId){
				case R.id.radio_p_1:
					processStep = 1;
					break;
				case R.id.radio_p_2:
					processStep = 2;
					break;
				default:
					processStep = 0;
					break;
				}
				adapter.setData(new ArrayList<AppBookDetail>());
				dialog.show();
				loadData(false);
			}
		});
        
        groupWords = (RadioGroup) view.findViewById(R.id.groupWords);
        
        groupWords.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio_w_1 to radio_w_3 send 1 to 3; any other id, including -1 when cleared,
				// sends 0.
				switch(checkedId){
				case R.id.radio_w_1:
					wordStep = 1;
					break;
				case R.id.radio_w_2:
					wordStep = 2;
					break;
				case R.id.radio_w_3:
					wordStep = 3;
					break;
				default:
					wordStep = 0;
					break;
				}
				// Clearing first makes loadData measure zero held rows and keeps old rows from
				// showing under new filters.
				adapter.setData(new ArrayList<AppBookDetail>());
				dialog.show();
				loadData(false);
			}
		});
        // First load for the default filters: category "0", process 0, word step 0.
        dialog.show();
        loadData(false);
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_book_class;
	}
	
	/**
	 * Any bcr from 1 to 9 sets bClass to that digit and checks the matching button; anything else,
	 * such as 0 or 10, falls back to "0" and rc0.
	 */
	public void selBookClass(int bcr){
        // Unchecking all ten first leaves exactly one button checked after the switch.
        clearRc();
        switch(bcr){
        case 1:
            bClass="1";
            sClass="0";
            rc1.setChecked(true);
            break;
        case 2:
            bClass="2";
            sClass="0";
            rc2.setChecked(true);
            break;
        case 3:
            bClass="3";
            sClass="0";
            rc3.setChecked(true);
            break;
        case 4:
            bClass="4";
            sClass="0";
            rc4.setChecked(true);
            break;
        case 5:
            bClass="5";
            sClass="0";
            rc5.setChecked(true);
            break;
        case 6:
            bClass="6";
            sClass="0";
            rc6.setChecked(true);
            break;
        case 7:
            bClass="7";
            sClass="0";
            rc7.setChecked(true);
            break;
        case 8:
            bClass="8";
            sClass="0";
            rc8.setChecked(true);
            break;
        case 9:
            bClass="9";
            sClass="0";
            rc9.setChecked(true);
            break;
        default:
            bClass="0";
            sClass="0";
            rc0.setChecked(true);
            break;
        }
        dialog.show();
        // The adapter is cleared before loadData reads its row count, so the new request starts
        // from page 1.
        adapter.setData(new ArrayList<AppBookDetail>());
        loadData(false);
	}
	
	public void clearRc(){
        rc0.setChecked(false);
        rc1.setChecked(false);
        rc2.setChecked(false);
        rc3.setChecked(false);
        rc4.setChecked(false);
        rc5.setChecked(false);
        rc6.setChecked(false);
        rc7.setChecked(false);
        rc8.setChecked(false);
        rc9.setChecked(false);
	}
	
	private void loadData(final boolean more) {
		// Page-1 loads take a new counter value so that any older reply, including a pending
		// load-more, fails the Handler's check; load-more reuses the current value and is accepted
		// only if no page-1 load began since.
		final int current = more ? request : ++request;
		// Row count is read here, on the calling thread, so the worker never touches the adapter.
		final int held = adapter.getCount();
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<AppBookDetail> data = null;
				int page = 1;
				try {
					// Next page is one past the page count GetPageCount reports for the held rows;
					// with 40 rows held and a count of 2, page 3 is fetched.
					if(more)
					{
						final int pageCount = CommonHttpTools.GetPageCount(
								held, pageSize);
						page = pageCount + 1;
					}
					data = BookUtils.getBookList(page, bClass, sClass, wordStep, processStep);
					// Introductions are turned from HTML into plain text before the list reaches
					// the UI thread.
					if(data!=null&&!data.isEmpty())
					{
						for(AppBookDetail detail :data )
						{
							detail.setIntroduction(HtmlUtil.getTextFromHtml(detail.getIntroduction()));
						}
					}
					
				} catch (Exception e) {
					// A failure before getBookList returns leaves data null, which the Handler
					// treats as an error on page 1 and as no more data on load-more.
					e.printStackTrace();
				} finally {
					// Posting in finally means a reply is sent even after an exception, so the
					// dialog and refresh state are always resolved; arg1 carries the counter value
					// and obj the list.
					if (more)
						handler.sendMessage(handler.obtainMessage(
								HANDLER_LOAD_MORE, current, 0, data));
					else
						handler.sendMessage(handler.obtainMessage(
								HANDLER_INIT_LIST, current, 0, data));
				}
			}
		}).start();
	}
	
	@SuppressWarnings("unchecked")
    private void parseInitData(Object obj) {
    	List<AppBookDetail> data = (List<AppBookDetail>) obj;
        // Null means the request failed: only the error view shows and the adapter keeps whatever
        // it already held.
        if(data==null) {
        	pullToRefreshListView.setVisibility(View.GONE);
        	noDataView.setVisibility(View.GONE);
        	errorView.setVisibility(View.VISIBLE);
        }
        else if(data.size() == 0){
        	errorView.setVisibility(View.GONE);
        	pullToRefreshListView.setVisibility(View.GONE);
        	noDataView.setVisibility(View.VISIBLE);
            // An empty first page shows the no-data view and stops further load-more calls.
            pullToRefreshListView.setHasMoreData(false);
        } else {
        	noDataView.setVisibility(View.GONE);
        	errorView.setVisibility(View.GONE);
        	pullToRefreshListView.setVisibility(View.VISIBLE);
            // Example: 20 rows keeps load-more on, 13 rows turns it off.
            pullToRefreshListView.setHasMoreData(data.size() == pageSize);
            adapter.setData(data);
        }
		// Runs for all three outcomes, so the dialog and the pull-down state never stay open after
		// a page-1 reply.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());

    }

	@SuppressWarnings("unchecked")
    private void parseMoreData(Object obj) {
    	List<AppBookDetail> data = (List<AppBookDetail>) obj;
		// A failed or empty next page only stops load-more; unlike page 1 it shows no error view
		// and keeps the rows already listed.
		if (data != null && data.size() != 0) {
			pullToRefreshListView.setHasMoreData(data.size() == pageSize);
			adapter.append(data);
		} else {
			pullToRefreshListView.setHasMoreData(false);
		}

		pullToRefreshListView.onPullUpRefreshComplete();
    }
	
	/**
	 * Runs on the Handler's looper thread, so all view changes happen there rather than in the
	 * worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// When isFinishing() is true the reply is ignored after dismissing the dialog, so no
			// views are updated.
			if(isFinishing()){
				dialog.dismiss();
				return;
			}
			// A reply for filters or a list that a later page-1 request replaced is dropped; a
			// dropped load-more still ends its loading state.
			if (msg.arg1 != request) {
				if (msg.what == HANDLER_LOAD_MORE) pullToRefreshListView.onPullUpRefreshComplete();
				return;
			}
			// what chooses replace or append; any other value does nothing.
			switch (msg.what) {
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
