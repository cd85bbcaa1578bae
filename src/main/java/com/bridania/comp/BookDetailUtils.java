/*
 * Wraps the book, chapter, purchase and comment endpoints. Each method posts form fields plus a g
 * value computed by CFun.CreateGUKey from request values concatenated with the guKey suffix, then
 * maps the JSON reply with Gson. Methods returning Object map a reply containing errStatus to
 * ZheStatus and other replies to a chapter, booking or comment type, so callers tell them apart
 * with instanceof. Chapter text is AES-encrypted by AesUtil before it is returned. Every method
 * returns null when the request yields no JSON or anything throws.
 */
package com.bridania.comp;

import com.google.gson.Gson;
import com.bridania.MApplication;
import com.bridania.entities.AppBookDetailMore;
import com.bridania.entities.AppBookingInfo;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.AppChapterList;
import com.bridania.entities.AppComment;
import com.bridania.entities.ZheStatus;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * description: 书籍详情获取
 */

public class BookDetailUtils {
    /**
     * Shared suffix mixed into every g input; changing it changes every g value sent.
     */
    private static String guKey="mm5KCK";
    private static String getChapterUrl(){
        return MApplication.WebUrl;
    }
    private static String getBookUrl(){
        return MApplication.WebUrl+"book";
    }
    public static AppBookDetailMore getBookDetail(int bookId){
        AppBookDetailMore bookDetail=null;

        try {
            // int plus String concatenates, so book 12 passes "12" followed by the suffix.
            String gu = CFun.CreateGUKey(bookId + guKey);
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bookId))
                    .add("g",gu)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject Return = CommonHttpTools.GetJsonObj(getBookUrl()+"",body);
            if(Return != null){
                Gson gson = new Gson();
                bookDetail = gson.fromJson(Return.toString(),AppBookDetailMore.class);;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bookDetail;
    }
    public static AppChapterList getChapterList(int bookId,int page, int pagesize, int rank){
        AppChapterList bookDetail=null;
        try {
            // The page joins the g input after the suffix, so book 12, page 3 gives "12", suffix,
            // "3". pagesize and rank are sent but are not part of it.
            String gu = CFun.CreateGUKey(bookId + guKey + page);
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bookId))
                    .add("page",String.valueOf(page))
                    .add("pagesize",String.valueOf(pagesize))
                    .add("rank",String.valueOf(rank))
                    .add("g",gu)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();

            // The chapter list endpoint lives under bookchapter/, unlike the other chapter calls,
            // which post directly under WebUrl.
            JSONObject Return = CommonHttpTools.GetJsonObj(getChapterUrl()+"bookchapter/chapterlist",body);
            if(Return != null){
                Gson gson = new Gson();
                bookDetail = gson.fromJson(Return.toString(),AppChapterList.class);;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bookDetail;
    }
    public static Object GetChapterDetail(int bid,int cid,int userId,int cw){
        Object chapterObj=null;
        try {
            // The g input is chapter id, suffix and user id; bid and cw are sent but not included.
            // For example, cid 40 and user 7 give "40", suffix, "7".
            String gu = CFun.CreateGUKey(cid + guKey + userId );
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bid))
                    .add("cid",String.valueOf(cid))
                    .add("u",String.valueOf(userId))
                    .add("cw",String.valueOf(cw))
                    .add("g",gu)
                    .add("ai",MApplication.appId)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();
            Gson gson = new Gson();
            JSONObject Return = CommonHttpTools.GetJsonObj(getChapterUrl()+"chapterdetail",body);
            if(Return != null){
                if(Return.has("errStatus")){
                    chapterObj = gson.fromJson(Return.toString(),ZheStatus.class);;
                }
                else if(Return.has("UId")){
                    chapterObj = gson.fromJson(Return.toString(),AppBookingInfo.class);;
                }
                else {
                    // Chapter text is replaced by hex ciphertext from AesUtil.encrypt, which is
                    // null if encryption fails, so readers must call AesUtil.decrypt to show it.
                    AppChapterDetail chapter = gson.fromJson(Return.toString(),AppChapterDetail.class);
                    // 内容加密
                    chapter.Content=AesUtil.encrypt(chapter.Content);
                    chapterObj = chapter;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return chapterObj;
    }
    public static Object BookingChapter(int bid,int cid,int userId,int count){
        Object bookChapter=null;
        try {
            // Everything after the suffix is string concatenation, not addition: cid 5, user 7,
            // count 2 give "5", suffix, "72".
            String gu = CFun.CreateGUKey(cid + guKey + userId + count);
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bid))
                    .add("cid",String.valueOf(cid))
                    .add("u",String.valueOf(userId))
                    .add("c",String.valueOf(count))
                    .add("g",gu)
                    .add("ai",MApplication.appId)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject Return = CommonHttpTools.GetJsonObj(getChapterUrl()+"bookingchapter",body);
            if(Return != null){
                Gson gson = new Gson();
                // The reply is either an error status or the bought chapter, which gets the same
                // encryption as in GetChapterDetail.
                if(Return.has("errStatus")){
                    bookChapter = gson.fromJson(Return.toString(),ZheStatus.class);;
                }
                else {
                    AppChapterDetail chapter = gson.fromJson(Return.toString(),AppChapterDetail.class);
                    // 内容加密
                    chapter.Content=AesUtil.encrypt(chapter.Content);
                    bookChapter = chapter;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bookChapter;
    }
    // 批量订阅第一次是返回价格，然后让用户确认，第二次才是完成订阅
    public static ZheStatus BatchBooking(int bid,int startCId,int userId,int totalCount){
        ZheStatus bookChapter=null;
        try {
            // The g input is start chapter, suffix and user only, the same string
            // BatchBookingGetInfo builds for the same request; tot and c are not included.
            String gu = CFun.CreateGUKey(startCId + guKey + userId );
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bid))
                    .add("cid",String.valueOf(startCId))
                    .add("u",String.valueOf(userId))
                    .add("tot",String.valueOf(totalCount))
                    .add("c","1")
                    .add("g",gu)
                    .add("ai",MApplication.appId)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject Return = CommonHttpTools.GetJsonObj(getChapterUrl()+"batchbooking",body);
            if(Return != null){
                Gson gson = new Gson();
                // The reply is always parsed as ZheStatus, whether or not it reports an error.
                bookChapter = gson.fromJson(Return.toString(), ZheStatus.class);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bookChapter;
    }
    // 获取批量订阅的价格
    public static Object BatchBookingGetInfo(int bid,int startCId,int userId,int totalCount){
        Object bookChapter=null;
        try {
            String gu = CFun.CreateGUKey(startCId + guKey + userId );
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bid))
                    .add("cid",String.valueOf(startCId))
                    .add("u",String.valueOf(userId))
                    .add("tot",String.valueOf(totalCount))
                    .add("c","0")
                    .add("g",gu)
                    .add("ai",MApplication.appId)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject Return = CommonHttpTools.GetJsonObj(getChapterUrl()+"batchbooking",body);
            if(Return != null){
                Gson gson = new Gson();
                // A price reply without errStatus is parsed as AppBookingInfo.
                if(Return.has("errStatus")){
                    bookChapter = gson.fromJson(Return.toString(),ZheStatus.class);;
                }
                else {
                    AppBookingInfo info = gson.fromJson(Return.toString(),AppBookingInfo.class);
                    bookChapter = info;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bookChapter;
    }
    // 获取评论
    public static Object getComment(int bookId,int page,int count){
        return getComment(bookId,0,page,count);
    }
    public static Object getComment(int bookId,int firstCId,int page,int count){
        Object result=null;
        try {
            // The literal "0" matches the user id 0 sent below, so the g input is book id, suffix,
            // "0".
            String gu = CFun.CreateGUKey(bookId + guKey + "0" );
            FormBody body = new FormBody.Builder()
                    .add("bid",String.valueOf(bookId))
                    .add("page",String.valueOf(page))
                    .add("pagesize",String.valueOf(count))
                    .add("u",String.valueOf(0))
                    .add("g",gu)
                    .add("ai",MApplication.appId)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject Return = CommonHttpTools.GetJsonObj(getChapterUrl()+"commentlist",body);
            if(Return != null){
                Gson gson = new Gson();
                // An error reply becomes ZheStatus; anything else is read as an AppComment page.
                if(Return.has("errStatus")){
                    result = gson.fromJson(Return.toString(),ZheStatus.class);;
                }
                else {
                    AppComment comment = gson.fromJson(Return.toString(),AppComment.class);
                    result = comment;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
