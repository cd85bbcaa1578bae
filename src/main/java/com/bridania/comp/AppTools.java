/*
 * Sends install and login reports for this device's code to the az/ endpoints. Both post the code
 * with the app id, and install adds version and sex fields. The install reply is parsed into a
 * ZheStatus with Gson, and failures are printed and turned into a null status or a boolean.
 */
package com.bridania.comp;

import com.google.gson.Gson;
import com.bridania.MApplication;
import com.bridania.entities.ZheStatus;
import com.bridania.local.CommonLocal;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * description: APP配置获取类
 */

public class AppTools {
    private static String getUrl(){
        return MApplication.WebUrl+"az/";
    }
    public static ZheStatus InstallLogo(String myCode){
        ZheStatus zheStatus=null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("mc",myCode)
                    .add("os","0")
                    .add("ai", MApplication.appId)
                    .add("osv",MApplication.currentVesion)
                    .add("v",String.valueOf(MApplication.currentVesionNumber))
                    .add("sex",String.valueOf(CommonLocal.getInstance().getSex()))
                    .build();

            JSONObject Return = CommonHttpTools.GetJsonObj(getUrl()+"inst",body);
            if(Return != null){
                Gson gson = new Gson();
                // Null when the request yields no JSON or parsing throws, so callers must check
                // before use.
                zheStatus = gson.fromJson(Return.toString(),ZheStatus.class);;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return zheStatus;
    };
    public static boolean LoginLogo(String myCode){
        boolean isOk =false;
        int errCode=0;
        try {
            FormBody body = new FormBody.Builder()
                    .add("mc",myCode)
                    .add("ai", MApplication.appId)
                    .build();

            JSONObject Return = CommonHttpTools.GetJsonObj(getUrl()+"logi",body);
            if(Return != null){
                errCode=Return.getInt("errStatus");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // errCode stays 0 unless the reply carries a non-zero errStatus, so a null reply or an
        // exception also returns true.
        if(errCode==0){
            isOk=true;
        }
        return isOk;
    };
    public static List<String> GetDB(){
        List<String> mlist =new ArrayList<>();
        // Always a one-item list holding a fixed label.
        mlist.add("当前");
        return mlist;
    }
}
