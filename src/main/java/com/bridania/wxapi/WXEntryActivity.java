/*
 * Passes every incoming intent, on first launch and on each new one, to the WeChat SDK's
 * handleIntent, which calls onResp. The activity finishes after any response. A successful auth
 * opens LoginActivityOther with the code in the wxcode extra; CLEAR_TOP and SINGLE_TOP send it to
 * an existing login screen. A failed auth shows the cancel toast. A successful payment only sets
 * MApplication.WXPaySuccess.
 */
package com.bridania.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bridania.LoginActivityOther;
import com.bridania.MApplication;
import com.bridania.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享和支付的结果由微信交给本页（支付经 WXPayEntryActivity）：授权成功时把授权码带回登录页，由它以微信登录；
 * 支付成功记下 WXPaySuccess，充值页回到前台时转到充值成功页；任何结果都关闭本页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MApplication.WXAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest answer before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                startActivity(new Intent(this, LoginActivityOther.class).putExtra("wxcode", ((SendAuth.Resp) resp).code)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else {
                Toast.makeText(this, R.string.acc_login_cancel, Toast.LENGTH_SHORT).show();
            }
        } else if (resp instanceof PayResp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Failed payments and other response types change nothing here, but still reach
            // finish.
            MApplication.WXPaySuccess = true;
        }
        finish();
    }
}
