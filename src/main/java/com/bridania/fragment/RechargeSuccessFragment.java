/*
 * Shows the account and balance after a recharge, first from locally cached values and then
 * refreshed from the server. initViews fills both texts from UserLocal. prepareData shows the
 * dialog and starts getUserInfo on a worker thread. The Handler writes the fresh balance to the
 * view and back to the local store through CFun.saveMoney. One button goes back through the host
 * RechargeActivity, and the other finishes it.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.RechargeActivity;
import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.local.UserLocal;
import com.bridania.widget.DefaultLoadDialog;

public class RechargeSuccessFragment extends StatefulFragment {

    private static final int HANDLER_INIT = 1;
    private User user;
    private TextView account;
    private TextView balance;
    private Dialog dialog;

    @Override
    protected int setContentView() {
        return R.layout.fragment_recharge_success;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        user = UserLocal.getInstance().getUser();
        dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);
        account = (TextView) rootView.findViewById(R.id.account);
        // The phone number is shown when it is set; otherwise the nickname is shown.
        if (TextUtils.isEmpty(user.getPhone())) {
            account.setText(Html.fromHtml(getString(R.string.account, user.getNickname())));
        } else {
            account.setText(Html.fromHtml(getString(R.string.account, user.getPhone())));
        }
        balance = (TextView) rootView.findViewById(R.id.balance);
        int mTotal = UserLocal.getInstance().getMoneyTotal();
        int giveTotal = UserLocal.getInstance().getGiveMoneyTotal();
        String expDate = UserLocal.getInstance().getExpDate();
        // An empty expiry date shows the two money totals; any other value switches to the dated
        // text with that date.
        if (expDate.equals("")) {
            balance.setText(Html.fromHtml(getString(R.string.b_balance2, mTotal, giveTotal)));
        } else {
            balance.setText(String.format(getString(R.string.usercenterbaonian), expDate));
        }
        // back() is declared on RechargeActivity, so this fragment must be hosted by one.
        rootView.findViewById(R.id.btnBackHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RechargeActivity) getActivity()).back();
            }
        });
        rootView.findViewById(R.id.btnCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        dialog.show();
        getUserInfo();
    }

    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler accepts only a non-null reply that is not a ZheStatus, and reads it
                // as AppUserInfo.
                Object result = UserUtils.getUserInfo(user.getId());
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT, result));
            }
        }).start();
    }

    @Override
    public void onDetach() {
        // The result that would have closed the dialog is dropped here, so it is closed now.
        if (dialog != null) {
            dialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before the finishing check, so it doesn't stay open when the
            // reply is dropped.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT:
                    // A null or ZheStatus reply leaves the cached balance on screen.
                    if (msg.obj != null && !(msg.obj instanceof ZheStatus)) {
                        AppUserInfo uInfo = (AppUserInfo) msg.obj;
                        String expDate = uInfo.getExpireDate();

                        if (expDate.equals("")) {
                            balance.setText(Html.fromHtml(getString(R.string.b_balance2, uInfo.getTotalMoney(), uInfo.getTotalGiveMoney())));
                        } else
                            balance.setText(String.format(getString(R.string.usercenterbaonian), expDate));

                        // Saving the fresh totals and expiry date keeps the cached values that
                        // initViews reads in step with the server.
                        CFun.saveMoney(uInfo.getTotalMoney(), uInfo.getTotalGiveMoney(), uInfo.getExpireDate());
                    }
                    break;
            }
        }
    };
}
