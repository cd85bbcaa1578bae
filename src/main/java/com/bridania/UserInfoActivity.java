/*
 * Profile screen for the stored user. onResume reloads that user and fills in the account name,
 * nickname, phone from CFun.handlerPhone, bind button and avatar, which also picks up a phone just
 * bound in LoginActivity. Nickname, password and avatar changes all go through call. The server
 * request runs on a new thread, and on success the local copy or fields are updated on the UI
 * thread. Choosing an avatar opens the system content picker, and the result arrives in
 * onActivityResult.
 */
package com.bridania;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.comp.CFun;
import com.bridania.comp.GetFilePathFromUri;
import com.bridania.comp.UserUtils;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.MyConstant;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.bridania.widget.LoadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 个人信息：头像、昵称、修改密码、绑定手机
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Request code that onActivityResult uses to recognize the picker result.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Replaced on every onResume; the request lambdas read its id.
     */
    private User user;
    private ImageView ivHead;
    private EditText etNickname, etOldPass, etNewPass, etNewPass2;
    private Dialog dialog;
    /**
     * Shows the default avatar when the URL is empty or the image fails to load.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.user_img_gg).showImageOnFail(R.drawable.user_img_gg).build();

    @Override
    protected int getContentView() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initActivityViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.acc_user_info);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        dialog = new LoadDialog(this, R.style.dialog);
        ivHead = (ImageView) findViewById(R.id.ivHeadportrait);
        etNickname = (EditText) findViewById(R.id.etNickname);
        etOldPass = (EditText) findViewById(R.id.etOldPass);
        etNewPass = (EditText) findViewById(R.id.etNewPass);
        etNewPass2 = (EditText) findViewById(R.id.etNewPass2);
        findViewById(R.id.btnAvatar).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        findViewById(R.id.btnNickname).setOnClickListener(v -> saveNickname());
        findViewById(R.id.btnPassword).setOnClickListener(v -> changePassword());
        findViewById(R.id.btnBindPhone).setOnClickListener(v ->
                startActivity(new Intent(this, LoginActivity.class).putExtra("isLogin", false)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑定手机回来后重读
        user = UserLocal.getInstance().getUser();
        ((TextView) findViewById(R.id.tvAccount)).setText(getString(R.string.account, user.getUsername()));
        etNickname.setText(user.getNickname());
        // An empty or null phone shows the not-set text and reveals the bind button.
        boolean noPhone = TextUtils.isEmpty(user.getPhone());
        ((TextView) findViewById(R.id.tvPhone)).setText(getString(R.string.acc_phone, noPhone ? getString(R.string.not) : CFun.handlerPhone(user.getPhone())));
        findViewById(R.id.btnBindPhone).setVisibility(noPhone ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHead, options);
    }

    private void saveNickname() {
        final String name = etNickname.getText().toString().trim();
        if (name.isEmpty()) {
            showToast(R.string.acc_input_nickname);
            return;
        }
        // The local nickname changes only after the server accepts it.
        call(() -> UserUtils.updateNickname(user.getId(), name), st -> UserLocal.getInstance().setNickname(name));
    }

    /** 新密码不能为空，长度在 MyConstant 的上下限之间，两次一致；原密码照输入发给服务器核对 */
    private void changePassword() {
        final String oldPass = etOldPass.getText().toString();
        final String newPass = etNewPass.getText().toString();
        if (newPass.isEmpty()) {
            showToast(R.string.acc_input_pass);
        } else if (newPass.length() < MyConstant.PASSWORD_MINIMUM || newPass.length() > MyConstant.PASSWORD_MAXIMUM) {
            showToast(getString(R.string.acc_pass_length, MyConstant.PASSWORD_MINIMUM, MyConstant.PASSWORD_MAXIMUM));
        } else if (!newPass.equals(etNewPass2.getText().toString())) {
            showToast(R.string.acc_pass_differ);
        } else {
            call(() -> UserUtils.changePassWord(user.getId(), oldPass, newPass), st -> {
                etOldPass.setText("");
                etNewPass.setText("");
                etNewPass2.setText("");
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without data.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) return;
        // The content URI is turned into a file path for upload; a null path stops here with an
        // error.
        final String path = GetFilePathFromUri.getFileAbsolutePath(this, data.getData());
        if (path == null) {
            showToast(R.string.error_unknown);
            return;
        }
        // 上传成功时 errRemark 为新头像地址
        call(() -> UserUtils.uploadImg(user.getId(), path), st -> {
            UserLocal.getInstance().setHeadportraitUrl(st.getErrRemark());
            ImageLoader.getInstance().displayImage(st.getErrRemark(), ivHead, options);
        });
    }

    /** 在线程里调用服务器，200 时在主线程执行 onOk 并提示已保存，否则提示原因 */
    private void call(final Supplier<ZheStatus> request, final Consumer<ZheStatus> onOk) {
        dialog.show();
        new Thread(() -> {
            final ZheStatus st = request.get();
            runOnUiThread(() -> {
                // The dialog is dismissed before the finishing check, so it closes even when the
                // screen is leaving.
                dialog.dismiss();
                if (isFinishing()) return;
                if (st != null && st.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                    // onOk runs before the saved toast, so local state is updated first.
                    onOk.accept(st);
                    showToast(R.string.acc_saved);
                } else {
                    showToast(st == null ? getString(R.string.error_not_network) : st.getErrorMessage());
                }
            });
        }).start();
    }
}
