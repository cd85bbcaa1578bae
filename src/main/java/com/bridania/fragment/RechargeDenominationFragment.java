/*
 * Lets the user pick one of six recharge amounts and creates a payment order for it on a worker
 * thread. For the supported type, it then runs the payment SDK's PayTask on a second worker
 * thread. Both results come back through one Handler on the main thread. The order result goes to
 * parseZheStatus, which starts the payment; the payment result goes to parseAlipayData, which
 * opens the success screen or shows a toast. money and type are set on the main thread before each
 * order thread reads them.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bridania.R;
import com.bridania.RechargeActivity;
import com.bridania.comp.UserUtils;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.ReadConstant;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.bridania.pay.PayResult;
import com.bridania.utils.MyUtil;
import com.bridania.widget.LoadDialog;

public class RechargeDenominationFragment extends StatefulFragment implements View.OnClickListener {

    private static final int HANDLER_CREATE_ORDER = 1;
    private static final int HANDLER_ALIPAY = 2;
    private Dialog dialog;
    /**
     * Holds the amount of the last pressed button, which the order thread reads.
     */
    private int money;
    private int type;

    @Override
    protected int setContentView() {
        return R.layout.fragment_recharge_denomination;
    }

    protected void initViews(View mGroupView) {
        super.initViews(mGroupView);
        View layout = mGroupView.findViewById(R.id.hintLayout);
        TextView hintView = (TextView) layout.findViewById(R.id.hintContent);
        // The arguments must be present; a missing "type" key falls back to TYPE_ZHIFUBAO, the
        // only type for which the hint is shown and payment is started.
        type = getArguments().getInt("type", ReadConstant.TYPE_ZHIFUBAO);
        if (type == ReadConstant.TYPE_ZHIFUBAO) {
            layout.setVisibility(View.VISIBLE);
            hintView.setText(getString(R.string.recharge_zhifubao_hint));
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
        // Each button maps to its amount, e.g. money_30 sets 30, and an order is created right
        // away.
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
                // The order is created off the main thread, and its result, possibly null, is
                // posted for parseZheStatus.
                Object zs = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(), type, money);
                handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, zs));
            }
        }).start();
    }

    private void parseZheStatus(ZheStatus data) {
        if (data == null) {
            showToast(R.string.error_not_network);
        } else {
            // On success the order's payment string is read from getErrRemark and handed to
            // alipay; for any other type nothing more happens here.
            if (data.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                if (type == ReadConstant.TYPE_ZHIFUBAO) {
                    alipay(data.getErrRemark());
                }
            } else {
                showToast(data.getErrorMessage());
            }
        }
        // The dialog closes here for every outcome, before any payment result returns.
        dialog.dismiss();
    }

    private void alipay(final String payInfo) {
        // An empty payment string ends here without starting a thread.
        if (TextUtils.isEmpty(payInfo)) {
            showToast("创建订单失败");
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // pay is called off the main thread, and its raw result string is posted back as
                // HANDLER_ALIPAY.
                String result = alipay.pay(payInfo, true);
                handler.sendMessage(handler.obtainMessage(HANDLER_ALIPAY, result));
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void parseAlipayData(String data) {
        if (TextUtils.isEmpty(data)) {
            showToast("支付失败，可能是网络问题。");
            return;
        }
        PayResult payResult = new PayResult(data);
        MyUtil.log(data);
        MyUtil.log(payResult.toString());
        // The status is compared as text; the success branch reaches the success screen through a
        // cast, so the host must be a RechargeActivity.
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            ((RechargeActivity) getActivity()).goToRechargeSuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            showToast("支付结果确认中");
        } else {
            // Any status other than the two checked above is reported as a failure.
            showToast("支付失败");
        }
    }

    @Override
    public void onDetach() {
        // The dialog is closed and messages already queued are cleared, so a result queued before
        // detach doesn't touch the detached fragment's views.
        dialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Created without a Looper argument, the handler runs on the thread that constructs the
     * fragment, and results from both worker threads are applied here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_CREATE_ORDER:
                    parseZheStatus((ZheStatus) msg.obj);
                    break;
                case HANDLER_ALIPAY:
                    parseAlipayData((String) msg.obj);
                    break;
            }
        }
    };
}
