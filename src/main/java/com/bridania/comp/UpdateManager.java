/*
 * Version check. CheckVesion posts the app id and current version number to apptools/version on a
 * new thread. It then switches to the main thread through a Handler to compare the returned
 * versionCode with the current one. A newer code opens a CommonDialog whose OK button starts
 * ACTION_VIEW on the returned url. Otherwise a toast appears only when showLatest is true.
 */
package com.bridania.comp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.bridania.MApplication;
import com.bridania.R;
import com.bridania.widget.CommonDialog;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * description: 版本检查，服务器版本比当前新时提示下载
 */
public class UpdateManager {
    private final Context context;
    /**
     * Main-looper handler, because dialogs and toasts must be created on the UI thread, not the
     * worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 向服务器查询最新版本
     * @param showLatest 已是最新版本时是否提示
     */
    public void CheckVesion(final boolean showLatest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody body = new FormBody.Builder()
                        .add("ai", MApplication.appId)
                        .add("v", String.valueOf(MApplication.currentVesionNumber))
                        .build();
                final JSONObject obj = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "apptools/version", body);
                // A null result ends the check without any message, even when showLatest is true.
                if (obj == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // optInt gives 0 for a missing or non-numeric versionCode, so such a reply
                        // never counts as newer. For example, a server value of 12 against a
                        // current 11 shows the dialog.
                        if (obj.optInt("versionCode") > MApplication.currentVesionNumber) {
                            showUpdate(obj.optString("versionName"), obj.optString("url"));
                        } else if (showLatest) {
                            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void showUpdate(String versionName, final String url) {
        // A one-element array lets the anonymous listener reach the dialog it is passed to, which
        // is not yet assigned when the listener is created.
        final CommonDialog[] dialog = new CommonDialog[1];
        dialog[0] = new CommonDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                // Any button dismisses the dialog; only btn_ok opens the url.
                if (v.getId() == R.id.btn_ok) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        dialog[0].setMsgTitle("发现新版本");
        dialog[0].setMessages("新版本 " + versionName + " 可以下载了，是否现在更新？");
        dialog[0].show();
    }
}
