/*
 * Hosts a two-step phone flow in loginContainer: an InputPhoneFragment, then an InputCodeFragment
 * opened through goToLogin, each told by isLogin whether this is a login or a phone binding.
 * loginResult handles the server reply. An AppUserInfo becomes the stored user and its balances
 * are saved. A success status stores the phone on the current user. Both of these set the login
 * result code and finish; any other reply shows an error and the screen stays.
 */
package com.bridania;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.comp.CFun;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.fragment.InputCodeFragment;
import com.bridania.fragment.InputPhoneFragment;
import com.bridania.local.UserLocal;

/**
 * 手机号登录（extra isLogin 为 false 时绑定手机）：先输入手机号，再输入短信验证码；成功后以 102 返回调用者
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initActivityViews() {
        // 输入手机号一步要读当前用户的id：还没有用户时先存一个游客（id 0）
        if (UserLocal.getInstance().getUser() == null) {
            User guest = new User();
            guest.setuFrom(10);
            UserLocal.getInstance().login(guest);
        }
        // Defaults to login when the extra is absent.
        boolean isLogin = getIntent().getBooleanExtra("isLogin", true);
        ((TextView) findViewById(R.id.tvTitle)).setText(isLogin ? R.string.acc_login : R.string.acc_bind);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        Bundle args = new Bundle();
        args.putBoolean("isLogin", isLogin);
        // The first step is not added to the back stack, so pressing back there leaves the
        // activity.
        show(new InputPhoneFragment(), args, false);
    }

    /** 手机号已发出验证码：step 1 进入输入验证码一步，返回键回到输入手机号 */
    public void goToLogin(String phone, boolean isLogin, int step) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putBoolean("isLogin", isLogin);
        show(new InputCodeFragment(), args, step == 1);
    }

    private void show(Fragment fragment, Bundle args, boolean back) {
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(R.id.loginContainer, fragment);
        // Only the code step is stacked, so back returns from it to the phone step.
        if (back) ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 登录或绑定的结果：AppUserInfo 存为当前用户；绑定成功（200）给当前用户记上手机号；
     * 二者都以 102 结束。其余提示原因并留在本页
     */
    public void loginResult(Object obj, String phone) {
        if (obj instanceof AppUserInfo) {
            AppUserInfo info = (AppUserInfo) obj;
            User user = new User();
            user.setId(info.getuId());
            user.setUsername(info.getuName());
            user.setNickname(info.getniceName());
            user.setHeadportraitUrl(info.getLogoUrl());
            user.setPhone(info.getuPhone());
            user.setuFrom(info.getuFrom());
            UserLocal.getInstance().login(user);
            CFun.saveMoney(info.getTotalMoney(), info.getTotalGiveMoney(), info.getExpireDate());
        } else if (obj instanceof ZheStatus && ((ZheStatus) obj).getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
            // Saving the same user again through login stores the new phone locally.
            User user = UserLocal.getInstance().getUser();
            user.setPhone(phone);
            UserLocal.getInstance().login(user);
        } else {
            // Any other non-null reply is cast to ZheStatus.
            showToast(obj == null ? getString(R.string.error_not_network) : ((ZheStatus) obj).getErrorMessage());
            return;
        }
        setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
        finish();
    }
}
