/*
 * Performs blocking HTTP POSTs through one shared OkHttpClient and parses reply bodies into
 * JSONObject. Helpers then pull values from those objects and turn item counts into page counts.
 */
package com.bridania.comp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonHttpTools {
    /**
     * A single client is reused so its connection pool and threads are shared by all requests.
     */
    private static final OkHttpClient client =new OkHttpClient();

    public static String GetDownload(String url,RequestBody requestBody)throws IOException{
        Request request=new Request.Builder().url(url)
                .post(requestBody)
                .build();
        // execute() blocks the calling thread; on Android it must not run on the main thread. The
        // body is returned whatever the status code.
        Response response=client.newCall(request).execute();
        return response.body().string();
    }

    public static JSONObject GetJsonObj(String url,RequestBody requestBody) {
        try {
            String tmp=GetDownload(url,requestBody);
            JSONObject obj = new JSONObject(tmp);
            return obj;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    @SuppressWarnings("unchecked")
    public static <T> T GetJsonData(Class<T> classType,JSONObject obj,String keyName) {
        try {
            // an empty key returns the whole object
            Object tmpValue = obj;
            if (keyName != "") {
                tmpValue = obj.get(keyName);
            }

            // Because of erasure this cast is not checked here, so a type mismatch shows up as a
            // ClassCastException where the caller uses the result.
            return (T) tmpValue;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Rounds up: 25 items at 10 per page gives 2 remainder 5, so 3 pages. A pageSize of 0 throws
     * ArithmeticException.
     */
    public static int GetPageCount(int count,int pageSize)
    {
        int tmpCount=count/pageSize;
        if(count%pageSize>0)tmpCount++;
        return tmpCount;
    }
}
