/*
 * Wraps the book-related server calls used by the app. Each method builds a form body, always
 * adding the version number as "v", and posts it through CommonHttpTools.GetJsonObj to a path
 * under MApplication.WebUrl. It then takes one JSON array from the reply (usually "rows") and uses
 * Gson to turn it into entity objects. Any network, JSON or mapping failure is printed and turned
 * into a null return, so callers must treat null as "no data". getBookCmt also writes the comment
 * batch list into the shared MApplication.CommendBatch field.
 */
package com.bridania.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridania.MApplication;
import com.bridania.entities.AppBatchNo;
import com.bridania.entities.AppBookClass;
import com.bridania.entities.AppBookComment;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.AppBookRankInfo;
import com.bridania.entities.HotImg;
import com.bridania.entities.HotImgFav;
import com.bridania.entities.KeyValue;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUtils {
    /**
     * Each URL helper reads MApplication.WebUrl when it is called, so a changed base URL applies
     * to the next request; callers append the action name, such as "get", "getk" or "getbook".
     */
    private static String getBookUrl() {
        return MApplication.WebUrl + "bookcmt/";
    }
    private static String getBookListUrl() {
        return MApplication.WebUrl + "booklist/";
    }
    private static String getBookClassUrl()
    {
        return MApplication.WebUrl  + "bookclass/";
    }
    private static String getRankUrl()
    {
        return MApplication.WebUrl  + "bookrankinfo/";
    }
    /**
     * Keyword search: class, sc, wc and pc are all sent as "0", so only the key and the page
     * number narrow the list.
     */
    public static List<AppBookDetail> getBookList(int p, String skey) {
        return getBookList(p,skey,"0","0","0","0");
    }
    /**
     * Filtered browsing: the search key is sent empty, and the int wc and pc are turned into their
     * decimal strings, e.g. wc 3 becomes "3".
     */
    public static List<AppBookDetail> getBookList(int p, String bookClass, String scValue, int wc, int pc) {
        return getBookList(p,"",bookClass,scValue,String.valueOf(wc),String.valueOf(pc));
    }
    /**
     * Core list query that posts bc, sc, wc, pc, skey, page p and v to booklist/get. A null reply
     * or a missing "rows" key gives null. An empty "rows" array gives an empty list, not null.
     */
    public static List<AppBookDetail> getBookList(int p,String skey, String bookClass, String scValue,String wc, String pc) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("bc", bookClass)
                    .add("sc", scValue)
                    .add("wc", wc)
                    .add("pc", pc)
                    .add("skey",skey)
                    .add("p", String.valueOf(p))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(getBookListUrl() +"get", requestBody);
            if (obj == null) return null;
            // Checking for "rows" first returns null at once. getJSONArray would otherwise throw
            // on a missing key and only reach null through the catch.
            if(!obj.has("rows"))return null;
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full generic type List<AppBookDetail> at
            // runtime, which Gson needs to build typed elements instead of generic maps.
            java.lang.reflect.Type listType = new TypeToken<List<AppBookDetail>>() {
            }.getType();
            List<AppBookDetail> list = gson.fromJson(jsonArray.toString(), listType);
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Ranked list from bookrankinfo/getbook. The page is sent as "pg", not "p". Unlike
     * getBookList, an empty "rows" array returns null.
     */
    public static List<AppBookDetail> getBookListRank(int p, String scValue) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("sc", scValue)
                    .add("pg", String.valueOf(p))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(getRankUrl()+"getbook", requestBody);
            // A null reply from GetJsonObj makes this call throw. The catch below turns that into
            // a null return.
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            if (jsonArray.length() <= 0) return null;
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<AppBookDetail>>() {
            }.getType();
            List<AppBookDetail> list = gson.fromJson(jsonArray.toString(), listType);
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Fetches comments for the book identified by bookSign and bookNumber from bookcmt/get. It
     * returns null when the reply has no comments.
     */
    public static List<AppBookComment> getBookCmt(String bookSign, String bookNumber) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("bs", bookSign)
                    .add("bn", bookNumber)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(getBookUrl()+"get", requestBody);
            if (obj == null) return null;
            Gson gson = new Gson();

            // "batchList" is optional; optJSONArray yields null when it is absent, so a reply
            // without it leaves the current MApplication.CommendBatch untouched.
            JSONArray jsonArray_batch = obj.optJSONArray("batchList");
            if (jsonArray_batch != null && jsonArray_batch.length() > 0) {
                java.lang.reflect.Type batchType = new TypeToken<List<AppBatchNo>>() {
                }.getType();
                // Overwrites shared application state before the comments are checked, so a reply
                // with batches but no "data" still replaces the stored batch list.
                MApplication.CommendBatch = gson.fromJson(jsonArray_batch.toString(), batchType);
            }
            // Unlike "batchList", "data" is required: if it is missing, getJSONArray throws and
            // the method returns null through the catch.
            JSONArray jsonArray = obj.getJSONArray("data");
            if (jsonArray == null) return null;
            if (jsonArray.length() <= 0) return null;

            java.lang.reflect.Type listType = new TypeToken<List<AppBookComment>>() {
            }.getType();
            List<AppBookComment> list = gson.fromJson(jsonArray.toString(), listType);
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the book class list from bookclass/get; only the version is sent.
     */
    public static List<AppBookClass> getBookClass() {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(getBookClassUrl()+"get", requestBody);
            if (obj == null) return null;
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<AppBookClass>>() {
            }.getType();
            List<AppBookClass> list = gson.fromJson(jsonArray.toString(), listType);
            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Hot book images for the given sex value from GetHotBook, which sits directly under WebUrl
     * rather than under a path helper.
     */
    public static List<HotImg> getHotImg(int sex) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("sex", String.valueOf(sex))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "GetHotBook", requestBody);
            if (obj == null) return null;
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<HotImg>>() {
            }.getType();
            List<HotImg> list = gson.fromJson(jsonArray.toString(), listType);
            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Same request shape as getHotImg, but it calls GetHotBookCase and maps the rows to HotImgFav.
     */
    public static List<HotImgFav> getHotImgFav(int sex) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("sex", String.valueOf(sex))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "GetHotBookCase", requestBody);
            if (obj == null) return null;
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<HotImgFav>>() {
            }.getType();
            List<HotImgFav> list = gson.fromJson(jsonArray.toString(), listType);
            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Hot keyword list from bookcmt/getk, with each row mapped to a KeyValue.
     */
    public static List<KeyValue> getHotText(int sex) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("sex", String.valueOf(sex))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(getBookUrl()+"getk", requestBody);
            if (obj == null) return null;
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<KeyValue>>() {
            }.getType();
            List<KeyValue> list = gson.fromJson(jsonArray.toString(), listType);
            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * An instance method, unlike the rest, so it needs a BookUtils object. It maps the whole reply
     * object to AppBookRankInfo instead of reading a "rows" array.
     */
    public AppBookRankInfo getBookRankInfo()
    {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject obj = CommonHttpTools.GetJsonObj(getRankUrl() + "get", requestBody);
            if (obj == null) return null;
            Gson gson = new Gson();
            AppBookRankInfo rankInfo=gson.fromJson(obj.toString(), AppBookRankInfo.class);
            return rankInfo;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }
    /**
     * Sends total as 0 to the two-argument overload.
     */
    public static List<AppBookDetail> getFreeBookList(int sex)
    {
        return getFreeBookList(0,sex);
    }
    /**
     * Posts a fixed "ac" of "1" with sex and total to GetFreeBook. Its null and empty rules match
     * getBookList.
     */
    public static List<AppBookDetail> getFreeBookList(int total,int sex) {
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("ac", "1")
                    .add("sex", String.valueOf(sex))
                    .add("total",String.valueOf(total))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject obj = CommonHttpTools.GetJsonObj(MApplication.WebUrl+"GetFreeBook", requestBody);
            if (obj == null) return null;
            if(!obj.has("rows"))return null;
            JSONArray jsonArray = obj.getJSONArray("rows");
            if (jsonArray == null) return null;
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<AppBookDetail>>() {
            }.getType();
            List<AppBookDetail> list = gson.fromJson(jsonArray.toString(), listType);
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
