/*
 * Reads the SMS code the user typed and, with the phone number and isLogin flag taken from the
 * arguments, either logs in or binds the phone for the current local user. The request runs on a
 * worker thread, and its raw result object goes to LoginActivity.loginResult on the UI thread
 * unless the fragment is finishing.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.LoginActivity;
import com.bridania.R;
import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.local.UserLocal;
import com.bridania.widget.UserLoadDialog;

/**
 * 输入短信验证码（InputPhoneFragment 的下一步）：带验证码登录或绑定，结果交给 LoginActivity.loginResult
 */
public class InputCodeFragment extends StatefulFragment {
    private EditText etCode;
    private Dialog dialog;

    @Override
    protected int setContentView() {
        return R.layout.fragment_input_code;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        final String phone = getArguments().getString("phone");
        // isLogin defaults to true, so the fragment logs in unless it is told to bind.
        final boolean isLogin = getArguments().getBoolean("isLogin", true);
        ((TextView) view.findViewById(R.id.tvCodeHint)).setText(getString(R.string.acc_code_hint, phone));
        etCode = (EditText) view.findViewById(R.id.etCode);
        dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
        view.findViewById(R.id.btnSubmit).setOnClickListener(v -> submit(phone, isLogin));
    }

    private void submit(final String phone, final boolean isLogin) {
        final String code = etCode.getText().toString().trim();
        // An empty code is refused before any network call.
        if (code.isEmpty()) {
            showToast(R.string.acc_input_code);
            return;
        }
        final LoginActivity activity = (LoginActivity) getActivity();
        final String mc = CFun.getUUID(activity);
        // The saved user's id and the device UUID are sent with either request.
        final int uid = UserLocal.getInstance().getUser().getId();
        dialog.show();
        new Thread(() -> {
            final Object obj = isLogin ? UserUtils.login(phone, mc, code, uid) : UserUtils.BindMobile(phone, uid, mc, code);
            activity.runOnUiThread(() -> {
                // The dialog is closed even when the result is dropped because the fragment is
                // finishing.
                dialog.dismiss();
                if (!isFinishing()) activity.loginResult(obj, phone);
            });
        }).start();
    }
}
