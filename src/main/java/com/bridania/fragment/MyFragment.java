/*
 * Shows the account page: a pull-to-refresh area with the user's avatar, name, balance and
 * navigation entries, or only a create-user button when no local user exists. On each resume it
 * reads the locally stored user and, for an id above zero, fetches fresh profile data on a
 * background thread. The handler applies that data to the views, writes it back to UserLocal and
 * the saved balance, then starts a second fetch for the notice count, which updates the badge here
 * and in MainActivity. Creating a user also runs off the main thread and, on success, stores the
 * new user and repeats the same refresh. All worker threads report through one handler keyed by
 * message type.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridania.FeedBackActivity;
import com.bridania.LoginActivityOther;
import com.bridania.MainActivity;
import com.bridania.MyCommentActivity;
import com.bridania.OrderHistoryActivity;
import com.bridania.PayHistoryActivity;
import com.bridania.R;
import com.bridania.RechargeActivity;
import com.bridania.UserInfoActivity;
import com.bridania.browserActivity;
import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppNoteTotal;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.CommonLocal;
import com.bridania.local.MainPreferences;
import com.bridania.local.UserLocal;
import com.bridania.widget.LoadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshScrollView;

public class MyFragment extends StatefulFragment implements View.OnClickListener {
    /// <summary>
    /// 初始化用户信息
    /// </summary>
    private static final int HANDLER_INIT_USER=1;
    /// <summary>
    /// 创建用户
    /// </summary>
    private static final int HANDLER_CREATE_USER=2;
    private static final int HANDLER_GETNOTE=3;
    private User user=null;
    private TextView showMessage;
    private TextView tvCoin,tvUsername;//金币
    private AppNoteTotal noteTotal =null;//通知的message
    private ImageView ivHeadportrait;
    private Dialog dialog;
    private DisplayImageOptions options;
    private Button btnCreateUser;
    private String coin;
    private String mCode;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Runs on the main thread. While the fragment is finishing, it only closes the loading dialog
     * if one exists, and ignores the result.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                if (dialog != null)
                    dialog.dismiss();
                return;
            }
            switch (msg.what){
                case HANDLER_INIT_USER:
                    // The refresh animation ends and the time label updates on every result. A
                    // null or ZheStatus result still does this, but it leaves the displayed
                    // profile and UserLocal unchanged and skips the notice fetch.
                    pullToRefreshScrollView.onPullDownRefreshComplete();
                    String date=CFun.getCurrentDate();//得到当前时间
                    //设置上次刷新时间
                    pullToRefreshScrollView.setLastUpdatedLabel(date);
                    if (null!=msg.obj && !(msg.obj instanceof ZheStatus)) {
                        AppUserInfo userInfoBean=(AppUserInfo) msg.obj;
                        //维护UserLocal的nickname
                        String nickname=userInfoBean.getniceName();
                        // Compares against the field user read in initUserInfo. The User built
                        // further down is a local variable that shadows this field, so the field
                        // is not replaced here.
                        if(nickname!=null && !nickname.equals(user.getNickname())){
                            UserLocal.getInstance().setNickname(nickname);
                        }

                        UserLocal.getInstance().setHeadportraitUrl(userInfoBean.getLogoUrl());
                            ImageLoader.getInstance().displayImage(userInfoBean.getLogoUrl(), ivHeadportrait, options);
                        // A uFrom of 10 with an empty phone gets the same fixed prompt texts as a
                        // local user without a server id, so the header still invites login.
                        if(userInfoBean.getuFrom()==10&&userInfoBean.getuPhone().equals("")){
                            tvUsername.setText("点击登录");
                            tvCoin.setText("登录后可享受更多特权");

                        }
                        else {
                            tvUsername.setText(nickname);
                          String expiredatestr=  userInfoBean.getExpireDate();
                            // An empty expire date fills the coin format with total money and
                            // given money. Otherwise, the expiry string fills the
                            // usercenterbaonian text.
                            if(expiredatestr.equals(""))
                            tvCoin.setText(String.format(coin,userInfoBean.getTotalMoney(),userInfoBean.getTotalGiveMoney()));
                            else
                                tvCoin.setText(String.format(getString(R.string.usercenterbaonian),expiredatestr));
                            }
                        // The balance and expire date are saved whichever text was shown above.
                        CFun.saveMoney(userInfoBean.getTotalMoney(),userInfoBean.getTotalGiveMoney(),userInfoBean.getExpireDate());
                        // Replaces the stored user with one built from the server fields, so later
                        // reads of UserLocal, including the notice fetch below, see the refreshed
                        // id, phone and uFrom.
                        User user=new User();
                        user.setId(userInfoBean.getuId());
                        user.setUsername(userInfoBean.getuName());
                        user.setNickname(userInfoBean.getniceName());
                        user.setHeadportraitUrl(userInfoBean.getLogoUrl());
                        user.setPhone(userInfoBean.getuPhone());
                        user.setuFrom(userInfoBean.getuFrom());
                        UserLocal.getInstance().login(user);

                        // Started only after a profile result that is not a ZheStatus, so the
                        // badge is not refreshed after a failed profile load.
                        GetNoteInfo();//获取通知
                    }


                    break;
                case HANDLER_CREATE_USER:
                    // The status comes from createUser and may be null when the request fails.
                    parseCreateUserData((ZheStatus) msg.obj);
                    break;
                case HANDLER_GETNOTE:
                    SetNoteInfo();
                    break;
            }
        }
    };

    @Override
    protected int setContentView() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Read once here and used only when creating a user.
        mCode=MainPreferences.getInstance().getMCode();

        LayoutInflater inflater = (LayoutInflater) getActivity() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // The page content is inflated separately and placed inside the ScrollView of a
       // pull-to-refresh container built in code. The container then goes into the container
       // FrameLayout, so the page's views are looked up on inner rather than on view.
       View inner=inflater.inflate(R.layout.activity_my,null);
        pullToRefreshScrollView=new PullToRefreshScrollView(getActivity());
        ScrollView refreshableView = pullToRefreshScrollView.getRefreshableView();
        refreshableView.addView(inner);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down re-fetches the profile; pulling up does nothing.
                getUserInfo(); }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        btnCreateUser= (Button) view.findViewById(R.id.btnCreateUser);
        btnCreateUser.setOnClickListener(this);
        FrameLayout rlBody = (FrameLayout) view.findViewById(R.id.container);
        rlBody.addView(pullToRefreshScrollView);
        tvCoin = (TextView) inner.findViewById(R.id.tvCoin);
        coin = getString(R.string.coin);
        tvUsername = (TextView) inner.findViewById(R.id.tvUsername);
        ivHeadportrait = (ImageView) inner.findViewById(R.id.ivHeadportrait);
        inner.findViewById(R.id.userInfo).setOnClickListener(this);
        inner.findViewById(R.id.recharge).setOnClickListener(this);//充值
        inner.findViewById(R.id.myOrder).setOnClickListener(this);//订单
        inner.findViewById(R.id.payHistory).setOnClickListener(this);//消费记录
        inner.findViewById(R.id.myComment).setOnClickListener(this);//我的评论
        inner.findViewById(R.id.feedback).setOnClickListener(this);//意见反馈
        inner.findViewById(R.id.login).setOnClickListener(this);
        inner.findViewById(R.id.my_setting_privice).setOnClickListener(this);
        inner.findViewById(R.id.my_setting_service).setOnClickListener(this);//服务协议
        showMessage=(TextView)inner.findViewById(R.id.tvNoteMessage);

        // 显示图片的配置
        int defaultPic;
        // A stored sex of 2 picks one default avatar, and any other value picks the other. The
        // choice is shown while loading, for an empty URI and on failure.
        if(CommonLocal.getInstance().getSex()==2){
            defaultPic= R.drawable.user_img_mm;
        }else{
            defaultPic= R.drawable.user_img_gg;
        }
        // The corner radius is half the avatar size, so a square avatar renders as a circle. For
        // example, a 120 px dimension gives a radius of 60.
        int round = getResources().getDimensionPixelSize(R.dimen.my_headportrait_width_height)/2;
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultPic)
                .showImageForEmptyUri(defaultPic).showImageOnFail(defaultPic) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(round)).build();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the login, user info or recharge screens reloads
        // the header.
        initUserInfo();
        super.onResume();
    }

    private void initUserInfo() {
        user=UserLocal.getInstance().getUser();
        // With no stored user, the whole page is hidden and only the create button is shown.
        if(user==null){
            pullToRefreshScrollView.setVisibility(View.GONE);
            btnCreateUser.setVisibility(View.VISIBLE);
        }else{
            btnCreateUser.setVisibility(View.GONE);
            pullToRefreshScrollView.setVisibility(View.VISIBLE);
            // Shows the stored avatar URL at once, before any network refresh arrives.
            ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHeadportrait, options);
            // An id of zero or less means no server account. No fetch is made, the header shows
            // the login prompts and the notice badge is hidden.
            if(user.getId()>0){
                getUserInfo();
            }else{
                tvUsername.setText("点击登录");
                tvCoin.setText("登录后可享受更多特权");
                showMessage.setVisibility(View.GONE);
            }
        }

    }

    private void getUserInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the field user on the worker thread. initUserInfo sets it before this
                // thread starts, both on resume and on pull-to-refresh.
                Object obj = UserUtils.getUserInfo(user.getId());
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER, obj));
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        Context context=getActivity();
        // Service (showinfo 1) and privacy (showinfo 2) pages open without an account.
        if(v.getId()==R.id.my_setting_service){
            Intent intent=new Intent(context,browserActivity.class);
            intent.putExtra("showinfo",1);
            context.startActivity(intent);
            return;
        }
        if(v.getId()==R.id.my_setting_privice){
            Intent intent=new Intent(context,browserActivity.class);
            intent.putExtra("showinfo",2);
            context.startActivity(intent);
            return;
        }
        // Every other entry but creating one needs a user with an id above zero, or it goes to login.
        if(v.getId()!=R.id.btnCreateUser && (user==null || user.getId()<=0)){
            loginUser();
            return;
        }
        switch (v.getId()) {
            case R.id.userInfo:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;

            case R.id.recharge://充值
                startActivity(new Intent(getActivity(), RechargeActivity.class));
                break;

            case R.id.myOrder://订单
                startActivity(new Intent(getActivity(), OrderHistoryActivity.class));
                break;
            case R.id.payHistory://消费记录
                startActivity(new Intent(getActivity(), PayHistoryActivity.class));
                break;
            case R.id.myComment://我的评论
                startActivity(new Intent(getActivity(), MyCommentActivity.class));
                break;
            case R.id.feedback://意见反馈
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;

            case R.id.login:
                loginUser();
                break;

            case R.id.btnCreateUser:
                createUser();
                break;

        }
    }

    private void loginUser() {
        startActivity(new Intent(getActivity(), LoginActivityOther.class));
    }

    /**
     * 没有用户则自动创建
     */
    private void createUser() {
        // The dialog is created lazily, only here. parseCreateUserData dismisses it without a null
        // check, which relies on that method being reached only after this one.
        if(dialog ==null){
            dialog = new LoadDialog(getActivity(), R.style.dialog);
        }
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZheStatus status = UserUtils.createUser(mCode);
                handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_USER, status));
            }
        }).start();
    }

    private void parseCreateUserData(ZheStatus status) {
        dialog.dismiss();
        // A null status is treated as a network failure.
        if (status == null) {
            showToast(R.string.error_not_network);
            return;
        }
        if(status.getErrStatus()==StatusCodeConstant.CODE_SUCCESS) {
            user=new User();
            // objCode carries the new user's id, and the username is derived from it. initUserInfo
            // then switches the view to the profile and, because the id is above zero, fetches the
            // details.
            user.setId(status.getObjCode());
            user.setUsername(CFun.makeUserName(status.getObjCode()));
            UserLocal.getInstance().login(user);
            initUserInfo();
        }else{
            showToast(status.getErrorMessage());
        }
    }

    @Override
    public void onDestroy() {
        if(dialog!=null){
            dialog.dismiss();
        }
        // Removes messages still queued so that no result updates views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /// <summary>
/// 获取最新消息
/// </summary>
    private void GetNoteInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads UserLocal rather than the field, because the profile handler has just
                // replaced the stored user. Only an AppNoteTotal result posts a message; any other
                // result leaves the badge unchanged.
                int userid = UserLocal.getInstance().getUser().getId();
                if (userid > 0) {
                    Object noteResult = UserUtils.GetNoteInfo(userid);
                    if (noteResult instanceof AppNoteTotal) {
                        // noteTotal is written on the worker thread and read by SetNoteInfo on the
                        // main thread only after this message arrives.
                        noteTotal = (AppNoteTotal) noteResult;
                        handler.sendMessage(handler.obtainMessage(HANDLER_GETNOTE));
                    }
                }

            }
        }).start();
    }

    private void SetNoteInfo() {
        // A count above zero is shown on the badge. Zero or a negative value resets the text to
        // "0" and hides the badge. The same count is passed to MainActivity's footer when that
        // activity hosts the fragment.
        if (noteTotal.getCmd() > 0) {
            showMessage.setText(String.valueOf(noteTotal.getCmd()));
            showMessage.setVisibility(View.VISIBLE);
        } else {
            showMessage.setText("0");
            showMessage.setVisibility(View.GONE);
        }
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity())
                .SetFootShowMessage(noteTotal.getCmd());
    }
}
