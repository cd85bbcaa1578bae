/*
 * Robolectric tests of the account screens run against the server set up by ServerTestBase. They
 * cover the My tab, phone and third-party sign-in, profile edits, sign-out and account
 * cancellation, recharge, order and pay histories, comments, feedback, the agreement pages and
 * input checks. Each test drives real activities or fragments through typed text and clicks, then
 * checks the views, the toast texts and the server's state through UserUtils and BookDetailUtils.
 * waitFor is used wherever a screen answers asynchronously. Before each test, the device gets a
 * fixed ANDROID_ID and machine code.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridania.comp.BookDetailUtils;
import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppComment;
import com.bridania.entities.AppNoteTotal;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.fragment.InputCodeFragment;
import com.bridania.fragment.MyFragment;
import com.bridania.fragment.RechargeDenominationFragmentWeiXin;
import com.bridania.fragment.RechargeSuccessFragment;
import com.bridania.local.MainPreferences;
import com.bridania.local.UserLocal;
import com.bridania.widget.CommonDialog;
import com.bridania.wxapi.WXEntryActivity;
import com.bridania.wxapi.WXPayEntryActivity;
import com.pullrefresh.PullToRefreshListView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends ServerTestBase {

    /** What a device and the app's first start give: an ANDROID_ID and the machine code. */
    @Before
    public void device() {
        // A fixed ANDROID_ID and machine code give every test the same device identity.
        Settings.Secure.putString(MApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainPreferences.getInstance().setMCode("20240101120000-1");
    }

    private static void waitToast(String text) throws InterruptedException {
        // Toasts can follow an asynchronous answer, so the latest toast text is waited on rather
        // than read once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the server logged for a phone. */
    private static String code(String phone) {
        return server.smsCode(phone);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Static so a test can pause and resume the host after building it, which makes the fragment
     * go through resume again.
     */
    private static ActivityController<FragmentActivity> myHost;

    private static MyFragment hostMy() {
        myHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = myHost.get();
        MyFragment my = new MyFragment();
        // commitNow attaches the fragment synchronously, so getView is ready when hostMy returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        return my;
    }

    private static ListView list(Activity a) {
        // The container's first child is the pull-to-refresh wrapper, and the rows live in the
        // ListView inside it.
        return ((PullToRefreshListView) ((ViewGroup) a.findViewById(R.id.listContainer)).getChildAt(0)).getRefreshableView();
    }

    private static View rowView(Activity a, int position) {
        ListView l = list(a);
        // Each row is built fresh from the adapter with no recycled view, so the check does not
        // depend on what is laid out on screen.
        return l.getAdapter().getView(position, null, l);
    }

    private static String row(Activity a, int position, int id) {
        return ((TextView) rowView(a, position).findViewById(id)).getText().toString();
    }

    /** The phone step of a LoginActivity (or LoginActivityOther): the number is sent and the code step shows. */
    private static LoginActivity phoneStep(LoginActivity a, String phone) throws InterruptedException {
        type(a, R.id.etPhone, phone);
        click(a, R.id.btnNext);
        // The code step counts as shown once etCode exists in the activity.
        waitFor(() -> a.findViewById(R.id.etCode) != null);
        return a;
    }

    @Test
    public void myTabCreatesUserShowsInfoBadgeAndEntries() throws Exception {
        MyFragment my = hostMy();
        View root = my.getView();
        Activity host = my.getActivity();
        // A fresh profile shows the create-user button, and the order entry leads to the
        // other-login screen instead of orders.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnCreateUser).getVisibility());
        root.findViewById(R.id.myOrder).performClick();
        assertEquals(LoginActivityOther.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.btnCreateUser).performClick();
        // Creation finishes asynchronously; the username label switching to the sign-in prompt
        // marks its end, after which the stored user has a positive ID.
        waitFor(() -> "点击登录".equals(((TextView) root.findViewById(R.id.tvUsername)).getText().toString()));
        int uid = UserLocal.getInstance().getUser().getId();
        assertTrue(uid > 0);
        assertEquals(View.GONE, root.findViewById(R.id.btnCreateUser).getVisibility());

        // a second user likes this user's comment, and the user gets a nickname and a phone:
        // a pull to refresh shows the notes badge, the nickname and the balance
        ZheStatus cmt = UserUtils.saveComment("好看", uid, 1);
        UserUtils.updateNickname(uid, "书友甲");
        int other = UserUtils.createUser("mc-b").getObjCode();
        // The second user's recommendation of the comment is what later shows as a notes count of
        // 1.
        assertEquals(200, UserUtils.commend(other, cmt.getObjCode()).getErrStatus());
        // The first BindMobile call, with an empty code, makes the server issue a code; the second
        // sends that logged code to finish binding.
        UserUtils.BindMobile("13900000021", uid, "mc", "");
        UserUtils.BindMobile("13900000021", uid, "mc", code("13900000021"));
        // A 790-pixel downward drag on the pull view starts its refresh, which reloads the badge,
        // nickname and balance.
        View pull = ((ViewGroup) root.findViewById(R.id.container)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
        TextView badge = (TextView) root.findViewById(R.id.tvNoteMessage);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("书友甲", ((TextView) root.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("0书币　赠币：0", ((TextView) root.findViewById(R.id.tvCoin)).getText().toString());
        assertEquals("13900000021", UserLocal.getInstance().getUser().getPhone());

        root.findViewById(R.id.recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // signing out hides the signed-out user's badges: on the My tab and in the main screen's footer
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View footer = main.get().findViewById(R.id.tvFootShowMessage);
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        // After signing out through UserSetting, pausing and resuming both hosts makes them show
        // the signed-out state.
        click(open(UserSetting.class, new Intent()).get(), R.id.btnLogout);
        myHost.pause().resume();
        main.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
    }

    @Test
    public void phoneLoginAndBindingWithTheLoggedCode() throws Exception {
        LoginActivity a = phoneStep(open(LoginActivity.class, new Intent()).get(), "13800000022");
        String right = code("13800000022");
        // Any six-digit code other than the logged one works as the wrong code.
        type(a, R.id.etCode, right.equals("000000") ? "111111" : "000000");
        click(a, R.id.btnSubmit);
        waitToast("验证码错误。");
        assertFalse(a.isFinishing());
        type(a, R.id.etCode, right);
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);
        // Both the sign-in path and the binding path below finish with result code 102.
        assertEquals(102, shadowOf(a).getResultCode());
        User user = UserLocal.getInstance().getUser();
        assertTrue(user.getId() > 0);
        assertEquals("13800000022", user.getPhone());

        int uid = signIn("mc-j22");
        // isLogin false puts the screen in binding mode, titled accordingly, which attaches the
        // phone to the already signed-in user.
        LoginActivity bind = phoneStep(open(LoginActivity.class, new Intent().putExtra("isLogin", false)).get(), "13800000023");
        assertEquals("绑定手机", text(bind, R.id.tvTitle));
        type(bind, R.id.etCode, code("13800000023"));
        click(bind, R.id.btnSubmit);
        waitFor(bind::isFinishing);
        assertEquals(102, shadowOf(bind).getResultCode());
        assertEquals("13800000023", UserLocal.getInstance().getUser().getPhone());
        assertEquals("13800000023", ((AppUserInfo) UserUtils.getUserInfo(uid)).getuPhone());
    }

    @Test
    public void otherLoginPhoneStepDecliningPlatformsAndWeChatAnswer() throws Exception {
        ActivityController<LoginActivityOther> c = open(LoginActivityOther.class, new Intent());
        LoginActivityOther a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.otherLogin).getVisibility());
        // btnLoginQQ and btnLoginWB both end in the cancel toast and btnLoginWX in the
        // not-installed toast; none of them closes the screen.
        click(a, R.id.btnLoginQQ);
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        click(a, R.id.btnLoginWX);
        assertEquals("未安装微信，无法用微信登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(a, R.id.btnLoginWB);
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        phoneStep(a, "13800000024");
        assertEquals("验证码已发送至 13800000024", text(a, R.id.tvCodeHint));
        // Back from the code step returns to the phone step once the main looper has run the
        // pending fragment change.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.etPhone));

        // WeChat hands its sign-in answer to WXEntryActivity: a cancel leaves the user as it was
        int guest = UserLocal.getInstance().getUser().getId();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // onResp is called directly, as the SDK would after handleIntent; a cancelled auth toasts,
        // starts nothing, finishes and leaves the guest user in place.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(answer);
        assertTrue(entry.isFinishing());
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(guest, UserLocal.getInstance().getUser().getId());
        // an accepted one goes back to the open login screen, which signs in with its code
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-open-23";
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(answer);
        // The intent WXEntryActivity started is delivered as a new intent to the login screen that
        // is already open, which then signs in with the code and finishes.
        c.newIntent(shadowOf(entry).getNextStartedActivity());
        waitFor(a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        User user = UserLocal.getInstance().getUser();
        // The same uFrom value, 4, is expected locally and on the server after the WeChat sign-in.
        assertEquals(4, user.getuFrom());
        assertEquals(4, ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getuFrom());
    }

    @Test
    public void userInfoNicknameAvatarPasswordAndBind() throws Exception {
        int uid = signIn("mc-j24");
        UserInfoActivity a = open(UserInfoActivity.class, new Intent()).get();
        type(a, R.id.etNickname, "新昵称");
        click(a, R.id.btnNickname);
        waitToast("已保存");
        assertEquals("新昵称", ((AppUserInfo) UserUtils.getUserInfo(uid)).getniceName());
        assertEquals("新昵称", UserLocal.getInstance().getUser().getNickname());

        // The avatar button asks for content with ACTION_GET_CONTENT; the picker's answer is faked
        // with a five-byte temp file.
        click(a, R.id.btnAvatar);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File img = File.createTempFile("head", ".jpg");
        Files.write(img.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ShadowToast.reset();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        waitToast("已保存");
        String logo = ((AppUserInfo) UserUtils.getUserInfo(uid)).getLogoUrl();
        // The uploaded avatar is served from img/head/ under WebUrl, and the local user holds the
        // same URL.
        assertTrue(logo.startsWith(MApplication.WebUrl + "img/head/"));
        assertEquals(logo, UserLocal.getInstance().getUser().getHeadportraitUrl());

        ShadowToast.reset();
        type(a, R.id.etNewPass, "secret12");
        type(a, R.id.etNewPass2, "secret12");
        click(a, R.id.btnPassword);
        waitToast("已保存");
        // The new password is proved by a direct login with the user name that CFun.makeUserName
        // derives from the ID.
        assertTrue(UserUtils.login(CFun.makeUserName(uid), "secret12", "mc", "") instanceof AppUserInfo);

        assertEquals(View.VISIBLE, a.findViewById(R.id.btnBindPhone).getVisibility());
        click(a, R.id.btnBindPhone);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
        // The bind button opens LoginActivity in binding mode, with isLogin false.
        assertFalse(bind.getBooleanExtra("isLogin", true));
    }

    @Test
    public void signOutAndCancelAccount() throws Exception {
        signIn("mc-a");
        UserSetting a = open(UserSetting.class, new Intent()).get();
        click(a, R.id.btnLogout);
        // Logout closes the screen at once and resets the local user ID to 0; a fresh settings
        // screen then disables both buttons.
        assertTrue(a.isFinishing());
        assertEquals(0, UserLocal.getInstance().getUser().getId());
        UserSetting out = open(UserSetting.class, new Intent()).get();
        assertFalse(out.findViewById(R.id.btnLogout).isEnabled());
        assertFalse(out.findViewById(R.id.btnCancelUser).isEnabled());

        int uid = signIn("mc-b");
        UserSetting b = open(UserSetting.class, new Intent()).get();
        click(b, R.id.btnCancelUser);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling needs the confirm dialog's positive button. Afterwards the server answers
        // user info for that ID with an error status of 8 instead of an AppUserInfo.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(b::isFinishing);
        assertEquals(0, UserLocal.getInstance().getUser().getId());
        assertEquals(8, ((ZheStatus) UserUtils.getUserInfo(uid)).getErrStatus());
    }

    @Test
    public void rechargeOrdersAnswerUnpaidThenSuccessOncePaid() throws Exception {
        int uid = signIn("mc-j26");
        ActivityController<RechargeActivity> c = open(RechargeActivity.class, new Intent());
        RechargeActivity a = c.get();
        // With the default way, a denomination tap ends in the payment-failed toast; switching the
        // way puts the WeChat denomination fragment into the container.
        click(a, R.id.money_10);
        waitToast("支付失败");
        click(a, R.id.rbWeixin);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment wx = a.getSupportFragmentManager().findFragmentById(R.id.rechargeContainer);
        assertTrue(wx instanceof RechargeDenominationFragmentWeiXin);
        ShadowToast.reset();
        click(a, R.id.money_30);
        // The WeChat order shows a waiting dialog; once that closes there is no toast and no paid
        // flag, so the order is placed but unpaid.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(MApplication.WXPaySuccess);

        // the provider credits an order and WeChat hands its paid answer to WXPayEntryActivity: back on the page, the success screen shows
        credit(uid, 10);
        // After the credit and a paid answer to WXPayEntryActivity, only the pause and resume
        // below lead the page to the success screen.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(paid);
        assertTrue(entry.isFinishing());
        // The success fragment, hidden payment-way group and credited balance are checked only
        // after the resume, since the paid flag is acted on there.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.rechargeContainer) instanceof RechargeSuccessFragment);
        assertEquals(View.GONE, a.findViewById(R.id.rgRechargeWay).getVisibility());
        waitFor(() -> text(a, R.id.balance).equals("余额：1000书币　赠币：0"));
        // Back home starts MainActivity with a toBookshelf extra and closes the recharge page.
        click(a, R.id.btnBackHome);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals("com.bridania.MainActivity", home.getComponent().getClassName());
        assertTrue(home.hasExtra("toBookshelf"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderAndPayHistoriesArePaged() throws Exception {
        int uid = signIn("mc-j27");
        // 21 credits give 21 pay records, one more than the 20 rows of the first page.
        for (int i = 0; i < 21; i++) credit(uid, 1);
        assertNotNull(BookDetailUtils.BookingChapter(1, 1006, uid, 1));
        PayHistoryActivity pays = open(PayHistoryActivity.class, new Intent()).get();
        waitFor(() -> list(pays).getCount() == 20);
        // Selecting row 19, the last loaded one, makes the list load the next page, which brings
        // the count to 21.
        list(pays).setSelection(19);
        waitFor(() -> list(pays).getCount() == 21);
        assertEquals("充值100书币，赠0书币（支付宝）", row(pays, 20, R.id.tvInfo));

        OrderHistoryActivity orders = open(OrderHistoryActivity.class, new Intent()).get();
        waitFor(() -> list(orders).getCount() == 1);
        String info = row(orders, 0, R.id.tvInfo);
        // The single chapter bought above is the only order row; its text starts with the book and
        // chapter and ends with the cost.
        assertTrue(info, info.startsWith("《青云剑歌》第6章") && info.endsWith("\n消费15书币，赠币0"));
    }

    @Test
    public void myCommentsListAndClearTheirNotes() throws Exception {
        int uid = signIn("mc-j28");
        int cid = UserUtils.saveComment("第一条评论", uid, 2).getObjCode();
        UserUtils.commend(UserUtils.createUser("mc-b").getObjCode(), cid);
        // The other user's recommendation sets the note count to 1, and opening MyCommentActivity
        // lists the comment and clears that count on the server.
        assertEquals(1, ((AppNoteTotal) UserUtils.GetNoteInfo(uid)).getCmd());
        MyCommentActivity a = open(MyCommentActivity.class, new Intent()).get();
        waitFor(() -> list(a).getCount() == 1);
        assertEquals("《星海归途》\n第一条评论\n赞 1", row(a, 0, R.id.tvInfo));
        assertEquals(0, ((AppNoteTotal) UserUtils.GetNoteInfo(uid)).getCmd());
        // Clearing the count does not remove the comment: the server still reports one in total.
        assertEquals(1, ((AppComment) UserUtils.getComment(uid, 1, 20)).totalCount);
    }

    @Test
    public void feedbackSentAndRepliesListed() throws Exception {
        int uid = signIn("mc-j29");
        FeedBackActivity a = open(FeedBackActivity.class, new Intent()).get();
        // An empty history shows tvEmpty, and sending with no text is refused at once with a
        // toast.
        waitFor(() -> a.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        click(a, R.id.btnSend);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etFeedback, "希望增加夜间模式");
        click(a, R.id.btnSend);
        waitFor(() -> list(a).getCount() == 1);
        // A sent feedback clears the input, hides the empty label and shows up as the only row,
        // with its reply area hidden.
        assertEquals("", text(a, R.id.etFeedback));
        assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals("希望增加夜间模式", row(a, 0, R.id.txtDetail));
        assertEquals(View.GONE, rowView(a, 0).findViewById(R.id.relConfirm).getVisibility()); // no reply yet

        reply(1, "夜间模式已在计划中"); // the service desk answers the server's first feedback
        // The reply raises the note count; reopening the screen shows the reply text and brings
        // the count back to 0.
        assertEquals(1, ((AppNoteTotal) UserUtils.GetNoteInfo(uid)).getCmd());
        FeedBackActivity again = open(FeedBackActivity.class, new Intent()).get();
        waitFor(() -> list(again).getCount() == 1);
        assertEquals("夜间模式已在计划中", row(again, 0, R.id.txtConfirm));
        assertEquals(0, ((AppNoteTotal) UserUtils.GetNoteInfo(uid)).getCmd());
    }

    @Test
    public void agreementAndPrivacyPagesFromMy() throws Exception {
        MyFragment my = hostMy();
        my.getView().findViewById(R.id.my_setting_service).performClick();
        Intent service = shadowOf(my.getActivity()).getNextStartedActivity();
        my.getView().findViewById(R.id.my_setting_privice).performClick();
        Intent privacy = shadowOf(my.getActivity()).getNextStartedActivity();
        // Each entry pairs a page title with the asset it loads, and index i + 1 is the showinfo
        // value the matching My entry puts in its intent.
        String[][] pages = {{"用户协议", "agreement.html"}, {"隐私政策", "privacy.html"}};
        Intent[] from = {service, privacy};
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, from[i].getIntExtra("showinfo", 0));
            // The browser is opened with a copy of the intent the My tab started, so the showinfo
            // extra alone picks the title and page.
            browserActivity b = open(browserActivity.class, new Intent(from[i])).get();
            assertEquals(pages[i][0], text(b, R.id.tvTitle));
            assertEquals("file:///android_asset/" + pages[i][1], shadowOf((WebView) b.findViewById(R.id.webView)).getLastLoadedUrl());
            // The asset must contain its own title, so two swapped files would be caught.
            assertTrue(new String(b.getAssets().open(pages[i][1]).readAllBytes(), "UTF-8").contains(pages[i][0]));
        }
    }

    @Test
    public void phoneAndCodeChecksRefuseBadInput() throws Exception {
        LoginActivity a = open(LoginActivity.class, new Intent()).get();
        // Three refusals follow: no number, a number too short, and a malformed one; only the last
        // is awaited, since it arrives asynchronously.
        click(a, R.id.btnNext);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etPhone, "1380000");
        click(a, R.id.btnNext);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etPhone, "2380000000a");
        click(a, R.id.btnNext);
        waitToast("手机号码格式错误。");
        phoneStep(a, "13800000031");
        ShadowToast.reset();
        click(a, R.id.btnSubmit);
        // Submitting an empty code is refused at once and leaves the screen open.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void bindingAPhoneOfAnotherAccountOffersToSwitchToIt() throws Exception {
        // The two login calls, the second with the logged code, create an account that owns this
        // phone before another user signs in.
        UserUtils.login("13800000032", "mc", "", 0);
        UserUtils.login("13800000032", "mc", code("13800000032"), 0);
        signIn("mc-switch");
        LoginActivity a = open(LoginActivity.class, new Intent().putExtra("isLogin", false)).get();
        type(a, R.id.etPhone, "13800000032");
        click(a, R.id.btnNext);
        // Binding that phone raises a CommonDialog, and accepting it turns the code step into
        // login mode, which shows in the fragment's isLogin argument.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> a.findViewById(R.id.etCode) != null);
        InputCodeFragment step = (InputCodeFragment) a.getSupportFragmentManager().findFragmentById(R.id.loginContainer);
        assertTrue(step.getArguments().getBoolean("isLogin"));
    }

    @Test
    public void passwordAndEmptyInputsAreRefused() throws Exception {
        int uid = signIn("mc-pass");
        UserInfoActivity a = open(UserInfoActivity.class, new Intent()).get();
        type(a, R.id.etNickname, "  ");
        click(a, R.id.btnNickname);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        click(a, R.id.btnPassword);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // Lengths 5 and 17 lie just outside the 6 to 16 range, and both give the same toast.
        for (String bad : new String[]{"12345", "12345678901234567"}) {
            type(a, R.id.etNewPass, bad);
            type(a, R.id.etNewPass2, bad);
            click(a, R.id.btnPassword);
            assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.etNewPass, "123456");
        type(a, R.id.etNewPass2, "1234567");
        click(a, R.id.btnPassword);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // A first password is set through the API with an empty old one, so the screen's request
        // with a wrong old password is refused with the server's mismatch toast.
        assertEquals(200, UserUtils.changePassWord(uid, "", "first1").getErrStatus());
        type(a, R.id.etOldPass, "wrong1");
        type(a, R.id.etNewPass2, "123456");
        click(a, R.id.btnPassword);
        waitToast("旧密码不匹配。");
    }
}
