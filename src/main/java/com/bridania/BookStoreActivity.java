/*
 * Hosts the bookstore sections in one fragment container, switched by the bottom radio group, and
 * sets the header title for each section. The store section opens first, with a class chosen from
 * the stored sex. curClass remembers the last store class, so going back to the store tab reopens
 * that class. The back key is offered first to a shown SearchFragment and is consumed when that
 * fragment's isBack returns true. onResume shows or hides the night cover from the read setting.
 */
package com.bridania;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.constant.BookStoreConstant;
import com.bridania.fragment.BookClassFragment;
import com.bridania.fragment.BookStoreFragment;
import com.bridania.fragment.MyFragment;
import com.bridania.fragment.RankFragment;
import com.bridania.fragment.SearchFragment;
import com.bridania.local.CommonLocal;

public class BookStoreActivity extends StatefulActivity {
	private TextView tvTitle;
	private RadioGroup rgBottomMenu;
	private FragmentManager fragmentManager;
	private int sex;
	private int curClass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		fragmentManager=getSupportFragmentManager();
		sex=CommonLocal.getInstance().getSex();
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		Button button=(Button)findViewById(R.id.btnLeft);
        button.setBackgroundResource(R.drawable.back_nm);
        button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BookStoreActivity.this.finish();
			}
		});
        // The right header button also just closes the activity.
        button=(Button)findViewById(R.id.btnRight);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BookStoreActivity.this.finish();
			}
		});
        
      //底部菜单栏切换事件
        rgBottomMenu=(RadioGroup)findViewById(R.id.bottom_group);
		rgBottomMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override 
			public void onCheckedChanged(RadioGroup group, int checkedId) {
    			switch(checkedId){
    			case R.id.radio_search:
    				gotoSearch();
    				break;
    			case R.id.radio_bookstore:
    				// Reuses the class last passed to gotoStore(int) rather than recomputing it
    				// from sex.
    				gotoStore(curClass);
    				break;
    			case R.id.radio_classify:
    				gotoClass();
    				break;
    			case R.id.radio_ranking:
    				gotoRank();
    				break;
    			case R.id.radio_my:
    				gotoMy();
    				break;
    			}
			}

        });
		// Opens the store directly without checking a radio button, so the bottom group's listener
		// is not fired for this first page.
		gotoStore();
	}
	
	private void gotoStore(){
		// Only sex 1 selects the male class; every other value, including 0, selects the female
		// class.
		if(sex==1){
			gotoStore(BookStoreConstant.SCLASS_MALE);
		}else{
			gotoStore(BookStoreConstant.SCLASS_FEMALE);
		}
	}

	/**
	 * Each call creates a new store fragment carrying "sclass" and records the class in curClass
	 * for later tab switches.
	 */
	public void gotoStore(int sClass){
		this.curClass = sClass;
		tvTitle.setText(R.string.bookstore);
		Bundle bundle = new Bundle();
		bundle.putInt("sclass", sClass);
		BookStoreFragment fragment=new BookStoreFragment();
		fragment.setArguments(bundle);
		changeFragment(fragment);
	}
	private void gotoClass(){
		tvTitle.setText(R.string.classify);
		changeFragment(new BookClassFragment());
	}
	private void gotoRank(){
		tvTitle.setText(R.string.ranking);
		changeFragment(new RankFragment());
	}
	private void gotoSearch(){
		tvTitle.setText(R.string.search);
		changeFragment(new SearchFragment());
	}
	private void gotoMy(){
		tvTitle.setText(R.string.my);
		changeFragment(new MyFragment());
	}
	private void changeFragment(Fragment fragment){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container_bookstore, fragment);
		// commitAllowingStateLoss lets a switch go through even after the activity's state has
		// been saved, but that replacement may then be missing if the activity is recreated from
		// that state.
		transaction.commitAllowingStateLoss();
	}
	
	// 底部页签在布局里以 onClick 指向这里（与 MainActivity 同一布局）；页签切换由上面的监听处理，书架页签回到书架
	public void bookStoreMenuClick(View v){
		if(v.getId()==R.id.radio_bookfav) finish();
	}
	
	/**
	 * True only when the shown fragment is a SearchFragment and isBack reports that it handled the
	 * key itself.
	 */
	private boolean isSearchBack(){
		Fragment fragment=fragmentManager.findFragmentById(R.id.container_bookstore);
		if(fragment!=null && (fragment instanceof SearchFragment)){
			return ((SearchFragment)fragment).isBack();
		}
		return false;
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// A consumed key keeps the activity open; otherwise default handling closes it.
        	if(isSearchBack()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The cover's visibility is set again on every resume, so a night-mode change made in
		// another screen shows on return.
		findViewById(R.id.dayNightCover1).setVisibility(new ReadSettingEntity(this).GetNightStatus() ? View.VISIBLE : View.GONE);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

}
