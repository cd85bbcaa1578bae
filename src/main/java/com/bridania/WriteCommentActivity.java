/*
 * Comment composer for the book named by the bookId extra. send() trims the text, rejects it if
 * empty, shows a LoadDialog and posts the comment on a background thread with the stored user id.
 * The result comes back through a main-looper Handler, which dismisses the dialog. It then either
 * toasts the error, or toasts success, sets RESULT_OK and finishes.
 */
package com.bridania;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.comp.UserUtils;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.bridania.widget.LoadDialog;

/**
 * 给 extra bookId 的书写评论；发表成功后以 RESULT_OK 返回
 */
public class WriteCommentActivity extends BaseActivity {
	/**
	 * Bound to the main looper so the posted result can touch views and the dialog.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EditText etComment;
	private Dialog loadDialog;

	@Override
	protected int getContentView() {
		return R.layout.write_comment;
	}

	@Override
	protected void initActivityViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.detail_write_comment);
		findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
		etComment = (EditText) findViewById(R.id.etComment);
		loadDialog = new LoadDialog(this, R.style.dialog);
		findViewById(R.id.btnSend).setOnClickListener(v -> send());
	}

	private void send() {
		final String text = etComment.getText().toString().trim();
		if (text.isEmpty()) {
			showToast(R.string.detail_comment_empty);
			return;
		}
		// A missing bookId extra becomes 0.
		final int bookId = getIntent().getIntExtra("bookId", 0);
		User user = UserLocal.getInstance().getUser();
		// With no stored user, 0 is sent as the user id.
		final int uId = user != null ? user.getId() : 0;
		loadDialog.show();
		new Thread(() -> {
			final ZheStatus status = UserUtils.saveComment(text, uId, bookId);
			handler.post(() -> {
				loadDialog.dismiss();
				// A null status is reported as a network error; a non-success status shows the
				// message that came with it.
				if (status == null) {
					showToast(R.string.error_network);
				} else if (status.getErrStatus() != StatusCodeConstant.CODE_SUCCESS) {
					showToast(status.getErrorMessage());
				} else {
					showToast(R.string.detail_comment_ok);
					setResult(RESULT_OK);
					finish();
				}
			});
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Drops result callbacks still queued on the handler before the dialog is dismissed.
		handler.removeCallbacksAndMessages(null);
		loadDialog.dismiss();
		super.onDestroy();
	}
}
