/*
 * Fetches the ad list for the given class number from the indexad endpoint and maps each JSON
 * entry into an AdInfo. When anything fails it returns an empty or partial list, never null.
 */
package com.bridania.comp;

import com.bridania.MApplication;
import com.bridania.entities.AdInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 广告帮助类
 */

public class AdUtils {
    /**
     * 获取广告列表
     * @return 广告列表
     */
    public static List<AdInfo> GetIndexAdInfo(int classnum,int num) {
        List<AdInfo> adList = new ArrayList<AdInfo>();
        try {
            FormBody body = new FormBody.Builder()
                    .add("ac",String.valueOf(classnum))
                    .build();
            JSONObject Retuer = CommonHttpTools.GetJsonObj(MApplication.WebUrl+"indexad",body);
            if(Retuer != null){
                JSONArray jAds = Retuer.getJSONArray("adList");
                if (jAds != null) {
                    for (int i = 0; i < jAds.length(); i++) {
                        JSONObject jTemp = jAds.getJSONObject(i);
                        AdInfo ad = new AdInfo();
                        ad.ClassId = jTemp.getInt("cId");
                        ad.imgUrl = jTemp.getString("imgUrl");
                        ad.className = jTemp.getString("cName");
                            adList.add(ad);
                            // Stops after max(num, 1) entries. With num 3 it returns once i is 2,
                            // holding three ads; with num 0 or 1 it returns after the first.
                            if(i>num-2){
                                return adList;
                            }
                    }
                    return adList;
                }
            }

        } catch (Exception e) {
            // Any JSON or network error lands here, and the ads parsed before the error are still
            // returned.
            e.printStackTrace();
        }
        return adList;
    }
}
