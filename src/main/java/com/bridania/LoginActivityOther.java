/*
 * Adds QQ, WeChat and Weibo login to the phone flow it inherits. Each provider's callback yields
 * an openid, a token and an expiry. social sends these to the server on a new thread and passes
 * the reply to the inherited loginResult on the UI thread, so success stores the user and finishes
 * just as phone login does. WeChat answers asynchronously: its code arrives later through
 * onNewIntent.
 */
package com.bridania;

import android.content.Intent;
import android.view.View;

import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.local.UserLocal;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 阅读页和菜单打开的登录页：手机号登录同 LoginActivity，另有 QQ、微信、微博登录
 */
public class LoginActivityOther extends LoginActivity {

    @Override
    protected void initActivityViews() {
        // When no user exists, the parent stores a guest user; social relies on it for the current
        // user id.
        super.initActivityViews();
        findViewById(R.id.otherLogin).setVisibility(View.VISIBLE);
        findViewById(R.id.btnLoginQQ).setOnClickListener(v ->
                Tencent.createInstance(MApplication.QQAppKey, this).login(this, "all", qqListener));
        findViewById(R.id.btnLoginWX).setOnClickListener(v -> {
            // 微信的授权结果由微信回调；没有微信时 sendReq 返回 false
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            if (!WXAPIFactory.createWXAPI(this, MApplication.WXAppId).sendReq(req)) {
                showToast(R.string.acc_wx_none);
            }
        });
        findViewById(R.id.btnLoginWB).setOnClickListener(v -> new SsoHandler(this).authorize(wbListener));
    }

    /** 微信授权后 WXEntryActivity 带着授权码回到本页 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String code = intent.getStringExtra("wxcode");
        // Intents without a wxcode extra are ignored.
        if (code != null) social(4, code, "", "0");
    }

    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // optString yields an empty string for a missing key, so absent fields are sent as
            // empty.
            JSONObject o = (JSONObject) response;
            social(2, o.optString("openid"), o.optString("access_token"), o.optString("expires_in"));
        }

        @Override
        public void onError(UiError e) {
            showToast(R.string.acc_login_cancel);
        }

        @Override
        public void onCancel() {
            showToast(R.string.acc_login_cancel);
        }
    };

    private final WbAuthListener wbListener = new WbAuthListener() {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            // The Weibo expiry time is sent as its number in text form.
            social(3, token.getUid(), token.getToken(), String.valueOf(token.getExpiresTime()));
        }

        @Override
        public void cancel() {
            showToast(R.string.acc_login_cancel);
        }

        @Override
        public void onFailure(WbConnectErrorMessage message) {
            showToast(message.getErrorMessage());
        }
    };

    /** 以平台的 openid 登录（2 QQ，3 微博，4 微信：授权码作 openid），结果同手机号登录 */
    private void social(final int from, final String openid, final String token, final String exp) {
        final String mc = CFun.getUUID(this);
        // Read on the UI thread before the request thread starts.
        final String u = String.valueOf(UserLocal.getInstance().getUser().getId());
        new Thread(() -> {
            // Any from value other than 2 or 3 takes the WeChat call.
            final Object obj = from == 2 ? UserUtils.loginQQ("", mc, openid, "", "0", exp, token, u)
                    : from == 3 ? UserUtils.loginWeiBo("", mc, openid, "", "0", exp, token, u)
                    : new UserUtils().loginWX("", mc, openid, "", "0", exp, token, "", "", 0, u);
            runOnUiThread(() -> loginResult(obj, null));
        }).start();
    }
}
