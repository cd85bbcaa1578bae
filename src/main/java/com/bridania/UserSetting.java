/*
 * Account settings screen with two actions. Logout clears the stored user and closes the screen.
 * Account cancellation first asks for confirmation, then calls UserUtils.UserDestory on a
 * background thread, and logs out only if the returned status equals CODE_SUCCESS. Both buttons
 * are disabled unless a stored user with a positive id exists.
 */
package com.bridania;

import android.app.AlertDialog;
import android.widget.TextView;

import com.bridania.comp.UserUtils;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;

/**
 * 用户设置：退出登录、注销账号（未登录时两者都不可用）
 */
public class UserSetting extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected void initActivityViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.acc_setting);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        final User user = UserLocal.getInstance().getUser();
        // A stored user with id 0 or below counts as signed out. The disabled buttons then never
        // fire, so the confirm dialog's user.getId() is not reached with a null user.
        boolean signedIn = user != null && user.getId() > 0;
        findViewById(R.id.btnLogout).setEnabled(signedIn);
        findViewById(R.id.btnCancelUser).setEnabled(signedIn);
        findViewById(R.id.btnLogout).setOnClickListener(v -> {
            UserLocal.getInstance().logout();
            finish();
        });
        findViewById(R.id.btnCancelUser).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.acc_cancel_user_ask)
                .setPositiveButton("注销", (d, w) -> cancelUser(user.getId()))
                .setNegativeButton("取消", null)
                .show());
    }

    private void cancelUser(final int uid) {
        // The request runs off the main thread. runOnUiThread brings the result back so the toast
        // and finish() happen on the UI thread.
        new Thread(() -> {
            final ZheStatus st = UserUtils.UserDestory(uid, "");
            runOnUiThread(() -> {
                if (st != null && st.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                    UserLocal.getInstance().logout();
                    finish();
                } else {
                    // A null status shows the no-network message; otherwise the status's own error
                    // message is shown.
                    showToast(st == null ? getString(R.string.error_not_network) : st.getErrorMessage());
                }
            });
        }).start();
    }
}
