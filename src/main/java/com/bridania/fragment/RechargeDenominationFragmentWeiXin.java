/*
 * Lets the user pick one of six recharge amounts and creates a payment order on a worker thread. A
 * returned payment entity is then handed to the messaging app SDK as a PayReq. That payment's
 * outcome doesn't come back here; it is read from the static MApplication.WXPaySuccess flag, which
 * is cleared before each request and checked on every onResume. The class also receives a second
 * payment plugin's result through onIpaynowTransResult. money and type are set on the main thread
 * before the order thread reads them.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.bridania.MApplication;
import com.bridania.R;
import com.bridania.RechargeActivity;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppWXPayEntity;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.ReadConstant;
import com.bridania.local.UserLocal;
import com.bridania.widget.LoadDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RechargeDenominationFragmentWeiXin extends StatefulFragment implements
        ReceivePayResult, View.OnClickListener {

    private static final int HANDLER_CREATE_ORDER = 1;
    private static final int HANDLER_WXPPAY = 2;
    private Dialog dialog;
    private int type;
    private int money;
    private Context context;
    /**
     * Created in initViews with the app id from MApplication, and used to send each payment
     * request.
     */
    private IWXAPI api;

    @Override
    protected int setContentView() {
        return R.layout.fragment_recharge_denomination_weixin;
    }

    protected void initViews(View mGroupView) {
        super.initViews(mGroupView);
        context = getActivity();
        api = WXAPIFactory.createWXAPI(context, MApplication.WXAppId);
        View layout = mGroupView.findViewById(R.id.hintLayout);
        TextView hintView = (TextView) layout.findViewById(R.id.hintContent);
        // A missing "type" key falls back to TYPE_WEIXIN, and the hint is shown only for that
        // type.
        type = getArguments().getInt("type", ReadConstant.TYPE_WEIXIN);
        if (type == ReadConstant.TYPE_WEIXIN) {
            layout.setVisibility(View.VISIBLE);
            hintView.setText(getString(R.string.recharge_weixin_txt));
        } else {
            layout.setVisibility(View.GONE);
        }
        mGroupView.findViewById(R.id.money_10).setOnClickListener(this);
        mGroupView.findViewById(R.id.money_500).setOnClickListener(this);
        mGroupView.findViewById(R.id.money_30).setOnClickListener(this);
        mGroupView.findViewById(R.id.money_50).setOnClickListener(this);
        mGroupView.findViewById(R.id.money_100).setOnClickListener(this);
        mGroupView.findViewById(R.id.money_200).setOnClickListener(this);
        dialog = new LoadDialog(getActivity(), R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        // Each button sets its amount, e.g. money_100 sets 100, and an order is created at once.
        switch (v.getId()) {
            case R.id.money_10:
                money = 10;
                break;
            case R.id.money_500:
                money = 500;
                break;
            case R.id.money_30:
                money = 30;
                break;
            case R.id.money_50:
                money = 50;
                break;
            case R.id.money_100:
                money = 100;
                break;
            case R.id.money_200:
                money = 200;
                break;
        }
        creatNewOrder();
    }

    private void creatNewOrder() {
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The reply can be a ZheStatus, a payment entity or anything else, including null;
                // parseZheStatus tells them apart by type.
                Object zs = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(),
                        type, money);
                handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, zs));
            }
        }).start();
    }

    private void parseZheStatus(Object data) {
        // A ZheStatus reply is always taken as an error, and its message is shown.
        if (data instanceof ZheStatus) {
            ZheStatus zstatus = (ZheStatus) data;
            if (zstatus == null) {
                showToast(R.string.error_not_network);
            } else {
                showToast(zstatus.getErrorMessage());
            }
        } else if (data instanceof AppWXPayEntity) {
            AppWXPayEntity wx = (AppWXPayEntity) data;
            // Every request field except extData and transaction comes from the server's entity;
            // those two are fixed values.
            PayReq req = new PayReq();
            req.appId = wx.getappid();
            req.partnerId = wx.getpartnerid();
            req.prepayId = wx.getprepayid();
            req.nonceStr = wx.getnoncestr();
            req.timeStamp = wx.gettimestamp();
            req.packageValue = wx.getpackageStr();
            req.sign = wx.getsign();
            req.extData = "app data";
            req.transaction = "1";
            // The flag is cleared before sending, so a success left from an earlier payment can't
            // open the success screen for this one.
            MApplication.WXPaySuccess = false;
            api.sendReq(req);
        }
        // A null or unrecognised result only closes the dialog, as do the two handled cases.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A set flag is consumed once; it is cleared before navigating, so a later resume doesn't
        // open the success screen again.
        if (MApplication.WXPaySuccess) {
            MApplication.WXPaySuccess = false;
            ((RechargeActivity) getActivity()).goToRechargeSuccess();
        }
    }

    @Override
    public void onDetach() {
        dialog.dismiss();
        // Clearing queued messages keeps an order result that arrives before detach from reaching
        // the detached fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            // Only order results are handled, and they are the only messages this class sends.
            switch (msg.what) {
                case HANDLER_CREATE_ORDER:
                    parseZheStatus(msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onIpaynowTransResult(ResponseParams response) {

        String respCode = response.respCode;
        String errorCode = response.errorCode;
        String respMsg = response.respMsg;

        StringBuilder sb = new StringBuilder();
		/*
		 * respCode=00代表交易成功; respCode=01代表交易失败; respCode=02代表交易取消;
		 * respCode=03代表交易状态未知
		 */
        if (respCode.equals("00")) {
            // A success opens the success screen and also shows the status toast built here.
            sb.append("交易状态:成功");
            ((RechargeActivity) getActivity()).goToRechargeSuccess();
        } else if (respCode.equals("02")) {
            sb.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            sb.append("交易状态:失败");
            sb.append("\n");
            sb.append("错误码:");
            sb.append(errorCode);
            sb.append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            sb.append("交易状态:未知");
            sb.append("\n");
            sb.append("原因:" + respMsg);
        } else {
            sb.append("respCode=");
            sb.append(respCode);
            sb.append("\n");
            sb.append("respMsg=");
            sb.append(respMsg);
        }
        // Every outcome, success included, ends in a single toast.
        showToast(sb.toString());
    }
}
