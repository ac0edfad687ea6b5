/*
 * Validates the feedback form and builds the text passed to FeedBackActivity.submitFeedback. The
 * checks run in this order: network availability, non-empty feedback, a length of at most 500
 * characters, and at least one of the QQ or phone fields filled. The first check that fails shows
 * a toast and stops. The submitted content is the feedback, optionally followed by book details,
 * then the SDK version and RAM figures, with every part joined by "|||".
 */
package com.android.comicsisland.activity;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.helper.MemoryUtils;

class FeedbackSubmitListener implements View.OnClickListener {
    final FeedBackActivity owner;

    FeedbackSubmitListener(FeedBackActivity owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (!CommonUtils.isNetworkAvailable(owner)) {
            Toast.makeText(owner, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final String feedback = owner.feedbackContent.getText().toString();

        if (feedback == "" || "".equals(feedback)) {
            Toast.makeText(owner, R.string.feedback_null, Toast.LENGTH_SHORT).show();
        } else if (feedback.length() > 500) {
            Toast.makeText(owner, R.string.feedback_200, Toast.LENGTH_SHORT).show();
        } else {
            String qq = owner.qqInput.getText().toString();
            String phone = owner.telInput.getText().toString();

            if ("".equals(qq) && "".equals(phone)) {
                Toast.makeText(owner, R.string.feedback_qq, Toast.LENGTH_SHORT).show();
            } else {
                String content1 = feedback;
                // When from is set, the value "read" appends bookId and bookName; any other value
                // appends bigBookId and bigBookName.
                if (!CommonUtils.isEmpty(owner.from)) {
                    if (owner.from == "read" || "read".equals(owner.from)) {
                        content1 = feedback + "|||" + "bookid:" + owner.bookId
                                + "|||" + "bookname:" + owner.bookName;
                    } else {
                        content1 = feedback + "|||" + "bigbookid:" + owner.bigBookId
                                + "|||" + "bigbookname:" + owner.bigBookName;
                    }
                }
                // Total memory is divided by 1024 twice before "MB" is added; for example, a value
                // of 2147483648 gives "2048MB".
                String RAMTotalSize = MemoryUtils.getTotalMemory() / 1024 / 1024 + "MB";
                String RAMAvailSize = MemoryUtils.getAvailableMemory(owner);

                String SDKVersion = Build.VERSION.SDK;
                String content2 = content1 + "|||" + "SDKVersion:" + SDKVersion + "|||" + "RAMTotalSize:"
                        + RAMTotalSize + "|||" + "RAMAvailSize:" + RAMAvailSize;
                owner.submitFeedback(content2, qq, phone);
            }
        }
    }
}
