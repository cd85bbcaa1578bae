/*
 * Asks the server for update info on the books named in blist and maps the reply's data array to
 * AppBookUpdateInfo objects with Gson.
 */
package com.bridania.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridania.MApplication;
import com.bridania.entities.AppBookUpdateInfo;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 书籍更新信息处理帮助类
 */

public class BookUpdateUtil {
    public static List<AppBookUpdateInfo> GetBookList(String blist){
        List<AppBookUpdateInfo> mBookList = null;
        try{
            FormBody body = new FormBody.Builder()
                    .add("b",blist)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject Return = CommonHttpTools.GetJsonObj(MApplication.WebUrl+"apptools/bookupdate.aspx",body);
            // No reply, no data key, a non-array data value or any parse error all leave the
            // result null, while an empty array gives an empty list.
            if(Return != null && Return.has("data")) {
                JSONArray ja = Return.getJSONArray("data");
                if(ja!=null){
                    Gson gson = new Gson();
                    // TypeToken keeps the List element type at runtime, so Gson builds
                    // AppBookUpdateInfo objects instead of maps.
                    Type type = new TypeToken<List<AppBookUpdateInfo>>(){}.getType();
                    mBookList = gson.fromJson(ja.toString(),type);

                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return mBookList;
    }
}
