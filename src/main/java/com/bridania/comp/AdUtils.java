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
        List<AdInfo> User_List = new ArrayList<AdInfo>();
        try {
            FormBody body = new FormBody.Builder()
                    .add("ac",String.valueOf(classnum))
                    .build();
            JSONObject Retuer = CommonHttpTools.GetJsonObj(MApplication.WebUrl+"indexad",body);
            if(Retuer != null){
                JSONArray jAddres = Retuer.getJSONArray("adList");
                if (jAddres != null) {
                    for (int i = 0; i < jAddres.length(); i++) {
                        JSONObject jTemp = jAddres.getJSONObject(i);
                        AdInfo TTemp = new AdInfo();
                        TTemp.ClassId = jTemp.getInt("cId");
                        TTemp.imgUrl = jTemp.getString("imgUrl");
                        TTemp.className = jTemp.getString("cName");
                            User_List.add(TTemp);
                            if(i>num-2){
                                return User_List;
                            }
                    }
                    return User_List;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return User_List;
    }
}
