/*
 * Feedback screen built on the paged-list base. It shows the feedback bar, lists the user's
 * feedback with replies, and sends new feedback. loadPage unwraps the rows from an AppFeedBack and
 * passes null or a ZheStatus through for the base to report. A successful send clears the input
 * and reloads page 1 so the new entry appears.
 */
package com.bridania;

import android.view.View;
import android.widget.EditText;

import com.bridania.adapter.CommonAdapter;
import com.bridania.adapter.FeedBackAdapter;
import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppFeedBack;
import com.bridania.entities.AppFeedBackDetail;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;

/**
 * 意见反馈：提交（feedback）并列出自己的反馈及回复（feedbacklist）；打开即清掉反馈提醒（clearnote 2）
 */
public class FeedBackActivity extends AccountListActivity<AppFeedBackDetail> {
    private EditText etFeedback;

    @Override
    protected int getTitleRes() {
        return R.string.acc_feedback;
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        findViewById(R.id.feedbackBar).setVisibility(View.VISIBLE);
        etFeedback = (EditText) findViewById(R.id.etFeedback);
        findViewById(R.id.btnSend).setOnClickListener(v -> send());
    }

    @Override
    protected CommonAdapter<AppFeedBackDetail> createAdapter() {
        return new FeedBackAdapter(this, null);
    }

    @Override
    protected Object loadPage(int page) {
        // Every first-page load clears the reminder, including pull-down refresh and the reload
        // after sending.
        if (page == 1) UserUtils.ClearNoteInfo(uid, 2);
        Object obj = UserUtils.getReplyMessage(uid, page, PAGE_SIZE);
        return obj instanceof AppFeedBack ? ((AppFeedBack) obj).rows : obj;
    }

    private void send() {
        final String detail = etFeedback.getText().toString().trim();
        // The text is trimmed first, so input that is only whitespace counts as empty.
        if (detail.isEmpty()) {
            showToast(R.string.acc_input_feedback);
            return;
        }
        final String mc = CFun.getUUID(this);
        new Thread(() -> {
            final ZheStatus st = UserUtils.replyMessage(detail, uid, mc);
            runOnUiThread(() -> {
                if (st != null && st.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                    etFeedback.setText("");
                    showToast(R.string.acc_saved);
                    load(1);
                } else {
                    showToast(st == null ? getString(R.string.error_not_network) : st.getErrorMessage());
                }
            });
        }).start();
    }
}
