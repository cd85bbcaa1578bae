/*
 * Calls the app's HTTP helper classes against the local book server and checks how the answers
 * parse into entities and status codes. Covered are store lists, update checks and install
 * logging, chapter lists with encrypted chapter text, recharge and purchase of a VIP chapter,
 * comments and likes, SMS login, and a request with a wrong signature. Each test creates its own
 * users under distinct names, so balances and comments do not leak between tests. Failures come
 * back as a ZheStatus whose errStatus is checked against fixed codes.
 */
package com.bridania.comp;

import com.bridania.ServerTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridania.MApplication;
import com.bridania.entities.AdInfo;
import com.bridania.entities.AppBookComment;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.AppBookDetailMore;
import com.bridania.entities.AppBookUpdateInfo;
import com.bridania.entities.AppBookingInfo;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.AppChapterList;
import com.bridania.entities.AppComment;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.KeyValue;
import com.bridania.entities.ZheStatus;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.Test;

public class ServerCallsTest extends ServerTestBase {

    /**
     * Casts to ZheStatus, so calling it on an answer of another entity type throws
     * ClassCastException.
     */
    private static int status(Object o) {
        return ((ZheStatus) o).getErrStatus();
    }

    /**
     * Fetches the user from the server on each call, so balances reflect the server's current
     * state.
     */
    private static AppUserInfo user(int uid) {
        return (AppUserInfo) UserUtils.getUserInfo(uid);
    }

    @Test
    public void storeAndStartUpAnswersParseIntoEntities() {
        // All helper calls build their URLs on WebUrl, which must point at the local test server.
        assertEquals("http://127.0.0.1:18613/", MApplication.WebUrl);
        List<AdInfo> ads = AdUtils.GetIndexAdInfo(10, 2);
        assertTrue(ads.size() >= 1 && ads.size() <= 2);
        assertTrue(ads.get(0).ClassId > 0 && ads.get(0).imgUrl.startsWith(MApplication.WebImgUrl));

        List<AppBookDetail> all = BookUtils.getBookList(1, "0", "0", 0, 0);
        assertFalse(all.isEmpty());
        for (AppBookDetail b : all) assertTrue(b.getBId() > 0 && !b.getName().isEmpty() && !b.getAuthor().isEmpty());
        List<AppBookDetail> found = BookUtils.getBookList(1, "青云");
        assertEquals("青云剑歌", found.get(0).getName());
        assertTrue(BookUtils.getBookListRank(1, "1").size() > 0);
        List<AppBookComment> cmt = BookUtils.getBookCmt("1", "0");
        assertTrue(cmt.get(0).SmlClass >= 1 && cmt.get(0).getName() != null);
        // The static batch is checked only after the comment-block call.
        assertFalse(MApplication.CommendBatch.isEmpty());
        assertFalse(BookUtils.getBookClass().isEmpty());
        assertFalse(BookUtils.getHotImg(1).get(0).Name.isEmpty());
        List<KeyValue> words = BookUtils.getHotText(1);
        assertFalse(words.get(0).Key.isEmpty());
        assertFalse(BookUtils.getFreeBookList(0).isEmpty());

        List<AppBookUpdateInfo> upd = BookUpdateUtil.GetBookList("1,2");
        assertEquals(2, upd.size());
        // Book 1's last chapter is 1010, matching its ten chapters 1001 to 1010 checked in the
        // next test.
        assertTrue(upd.get(0).BId == 1 && upd.get(0).LastCid == 1010);

        // The order matters: LoginLogo is false before InstallLogo records the id and true after.
        assertFalse(AppTools.LoginLogo("not-installed"));
        assertEquals(200, AppTools.InstallLogo("mc-start").getErrStatus());
        assertTrue(AppTools.LoginLogo("mc-start"));
    }

    @Test
    public void bookDetailChapterListAndFreeChapterText() {
        AppBookDetailMore d = BookDetailUtils.getBookDetail(1);
        assertEquals("青云剑歌", d.Name);
        assertTrue(d.TotalChapter == 10 && d.FirstCid == 1001 && !d.RelateBooks.isEmpty());

        AppChapterList list = BookDetailUtils.getChapterList(1, 1, 20, 0);
        assertEquals(10, list.totalCount);
        assertEquals(10, list.rows.size());
        // Row index 5 is chapter 1006, the first VIP chapter, which the purchase test buys.
        assertEquals(1, list.rows.get(5).Vip);
        // With the last argument 1 the first row is 1010, the last chapter.
        assertEquals(1010, BookDetailUtils.getChapterList(1, 1, 3, 1).rows.get(0).Id);

        AppChapterDetail c = (AppChapterDetail) BookDetailUtils.GetChapterDetail(1, 1001, 0, 0);
        assertEquals(1002, c.NextChapterId);
        String text = AesUtil.decrypt(c.Content);
        assertTrue(text.contains("陆明"));
        // Content arrives encrypted: the expected name appears only after decryption.
        assertFalse(c.Content.contains("陆明"));

        // an unknown chapter, and a VIP chapter without a user
        assertEquals(11, status(BookDetailUtils.GetChapterDetail(1, 999999, 0, 0)));
        // Status 11 is an unknown chapter, and 2 a VIP chapter asked for with uid 0.
        assertEquals(2, status(BookDetailUtils.GetChapterDetail(1, 1006, 0, 0)));
    }

    @Test
    public void rechargeIsCreditedOnlyByNotifyThenBuysVipChapter() {
        // The new user's id comes back in the status's objCode.
        int uid = UserUtils.createUser("mc-pay").getObjCode();
        assertTrue(uid > 0);
        assertEquals(0, user(uid).getTotalMoney());

        // A known user without funds gets booking info instead of text: price 15, available 0.
        AppBookingInfo info = (AppBookingInfo) BookDetailUtils.GetChapterDetail(1, 1006, uid, 0);
        assertTrue(info.Price == 15 && info.MoneyAvailable == 0 && info.CId == 1006);
        // Buying with a zero balance is refused with status 6.
        assertEquals(6, status(BookDetailUtils.BookingChapter(1, 1006, uid, 1)));

        ZheStatus order = (ZheStatus) UserUtils.createNewPay(uid, 1, 1);
        assertEquals(200, order.getErrStatus());
        assertTrue(order.getErrRemark().contains("pay/notify?order=" + order.getObjCode()));
        // Creating the order alone credits nothing; only the notify call does.
        assertEquals(0, user(uid).getTotalMoney());
        JSONObject paid = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "pay/notify?order=" + order.getObjCode(),
                new FormBody.Builder().build());
        assertEquals(200, paid.optInt("errStatus"));
        // The order created with arguments (1, 1) credits 100.
        assertEquals(100, user(uid).getTotalMoney());

        AppChapterDetail bought = (AppChapterDetail) BookDetailUtils.BookingChapter(1, 1006, uid, 1);
        assertTrue(AesUtil.decrypt(bought.Content).length() > 50);
        // 100 credited minus the price of 15 leaves 85.
        assertEquals(85, user(uid).getTotalMoney());
        // bought once: read again without paying
        assertTrue(BookDetailUtils.GetChapterDetail(1, 1006, uid, 0) instanceof AppChapterDetail);
        assertEquals(85, user(uid).getTotalMoney());
        assertEquals(11, status(BookDetailUtils.BookingChapter(1, 999999, uid, 1)));

        assertEquals(200, UserUtils.updateNickname(uid, "读书人").getErrStatus());
        assertEquals("读书人", user(uid).getniceName());
    }

    @Test
    public void commentIsListedAndLikedOnce() {
        int writer = UserUtils.createUser("mc-writer").getObjCode();
        int reader = UserUtils.createUser("mc-reader").getObjCode();
        // The new comment's id comes back in objCode and is what commend targets.
        ZheStatus saved = UserUtils.saveComment("剑意写得好", writer, 2);
        assertEquals(200, saved.getErrStatus());

        AppComment list = (AppComment) BookDetailUtils.getComment(2, 1, 10);
        assertEquals(1, list.totalCount);
        assertEquals("剑意写得好", list.commentList.get(0).Comments);
        assertEquals(0, list.commentList.get(0).AgreeTotal);

        assertEquals(200, UserUtils.commend(reader, saved.getObjCode()).getErrStatus());
        // A second like by the same reader is refused with 20, and the count stays at 1.
        assertEquals(20, UserUtils.commend(reader, saved.getObjCode()).getErrStatus());
        assertEquals(1, ((AppComment) BookDetailUtils.getComment(2, 1, 10)).commentList.get(0).AgreeTotal);
        assertEquals(1, ((AppComment) UserUtils.getComment(writer, 1, 10)).totalCount);
    }

    @Test
    public void smsLoginWithLoggedCodeAndWrongCodeRefused() {
        String phone = "13800138000";
        assertEquals(200, status(UserUtils.login(phone, "mc-sms", 0)));
        // Reads the code the server created for this phone.
        String code = server.smsCode(phone);
        assertTrue(code.matches("\\d{6}"));
        // Picks a six-digit code that surely differs from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(14, status(UserUtils.login(phone, "mc-sms", wrong, 0)));
        AppUserInfo in = (AppUserInfo) UserUtils.login(phone, "mc-sms", code, 0);
        assertEquals(phone, in.getuPhone());
        assertEquals(phone, user(in.getuId()).getuPhone());
    }

    @Test
    public void callWithWrongSignatureIsRefused() {
        int uid = UserUtils.createUser("mc-sign").getObjCode();
        // The key is built from uid + 1, so it does not match the uid sent, and the call is
        // refused with status 1.
        FormBody body = new FormBody.Builder()
                .add("u", String.valueOf(uid))
                .add("g", CFun.CreateGUKey((uid + 1) + "YOUR_GU_KEY"))
                .add("ai", MApplication.appId)
                .add("v", String.valueOf(MApplication.currentVesionNumber))
                .build();
        JSONObject out = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "userinfo", body);
        assertEquals(1, out.optInt("errStatus"));
        assertFalse(out.has("uId"));
        // The refused call leaves the user unchanged.
        assertEquals(uid, user(uid).getuId());
    }
}
