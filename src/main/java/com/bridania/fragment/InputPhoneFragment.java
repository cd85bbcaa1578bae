/*
 * Collects an 11-character phone number, pre-filled from the device's line number, and sends it on
 * a background thread either as a login or as a binding to the current local user, depending on
 * the "isLogin" argument. The worker thread posts its result as message 1 to the handler, which
 * runs on the main thread, closes the loading dialog and routes by status code. Success hands the
 * phone to the hosting LoginActivity, code 27 may offer to switch to login, and anything else
 * shows the server's message. initViews must run before next(), because it builds the dialog and
 * reads the arguments and the device code.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.LoginActivity;
import com.bridania.R;
import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.bridania.widget.CommonDialog;
import com.bridania.widget.UserLoadDialog;

import org.jsoup.helper.StringUtil;

public class InputPhoneFragment extends StatefulFragment {


    private EditText etPhone;
    private String phone;
    private Dialog dialog;
    private String mCode;
    private boolean isLogin;
    private boolean canChangeUser;
    /**
     * Only message 1 is handled. The dialog is dismissed before the finishing check, so it never
     * stays open while the screen is closing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if(isFinishing()){return;}
            if(msg.what==1){
                if (msg.obj == null) {
                    showToast(R.string.error_unknown);
                }
                else if (msg.obj instanceof ZheStatus) {
                    ZheStatus zs = (ZheStatus)msg.obj;
                    switch (zs.getErrStatus()){
                        case StatusCodeConstant.CODE_SUCCESS:
                            ((LoginActivity) getActivity()).goToLogin(phone,isLogin,1);
                            break;
                        // When canChangeUser is false, no break is reached and control falls
                        // through to default, which shows the server's error text instead of the
                        // switch dialog.
                        case StatusCodeConstant.CODE_27:
                            if (canChangeUser) {//登录的用户可以切换
                                showExitDialog();
                                break;
                            }
                        default:
                            showToast(zs.getErrorMessage());
                    }
                }
                else {
                    showToast(R.string.error_unknown);

                }

            }
        }
    };



    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both flags default to true when the arguments omit them.
        isLogin = getArguments().getBoolean("isLogin", true);
        canChangeUser=getArguments().getBoolean("canchangeuser",true);
        mCode= CFun.getUUID(getActivity());
        dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
        ((Button) view.findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        String phone_no=((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if(!StringUtil.isBlank(phone_no)) {
            // Drops whatever comes before the first "1" when it is not already at the start. For
            // example, "+8613812345678" has its first "1" at index 3 and becomes "13812345678". A
            // number that starts with "1" (index 0), or has no "1" (index -1), is kept as is.
            int i = phone_no.indexOf("1");
            if (i > 0) {
                phone_no = phone_no.substring(i);
            }
            etPhone.setText(phone_no);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_input_phone;
    }

    private void next(){
        // Stored in a field because the worker thread and the result handler both read it later,
        // possibly again after a retry from the switch dialog.
        phone = etPhone.getText().toString().trim();
        if(StringUtil.isBlank(phone)){
            Toast.makeText(getActivity(),getString(R.string.input_phone),Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked, so any 11 characters pass. For example, "1381234567" has 10
        // characters and is rejected.
        if(!(phone.length()==11)){
            Toast.makeText(getActivity(),getString(R.string.check_phone), Toast.LENGTH_SHORT).show();
            return;
        }

        uploadData();
    }

    /**注册手机号*/
    private void uploadData(){
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object obj=null;
                if(isLogin){
                    // Both server calls send the current local user's id and the device code. The
                    // result, which may be null, is posted back for the handler to interpret.
                    obj=UserUtils.login(phone,mCode, UserLocal.getInstance().getUser().getId());
                }else {
                    obj=UserUtils.BindMobile(phone,UserLocal.getInstance().getUser().getId(),mCode, "");
                }
                handler.sendMessage(handler.obtainMessage(1,obj));

            }
        }).start();
    }

    @Override
    public void onDetach() {
        dialog.dismiss();
        // Drops result messages still queued, so the handler does not act on the fragment after it
        // has left its activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }
    private CommonDialog ToastDialog;
    /***
     * 弹出toast窗口
     */
    private void showExitDialog() {
        // Built once and reused on later code-27 results. OK resubmits the same phone as a login
        // by forcing isLogin to true; any other button cancels and closes the whole activity.
        if (ToastDialog == null) {
            ToastDialog = new CommonDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_ok) {

                        isLogin=true;
                       uploadData();
                        ToastDialog.dismiss();
                    } else {
                        ToastDialog.cancel();

                        getActivity().finish();
                    }
                }
            });
            ToastDialog.setMessages(R.string.msg_change_note);
        }
        ToastDialog.show();
    }


}
