package com.meldalin.mobile.quickadd;

import android.content.DialogInterface;

import com.meldalin.mobile.quickadd.add.comment.AddCommentActivity;

/**
 * Closes the dialog for every type, and which button was pressed is never checked.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 and any other value take the same dismiss path. They differ only in which
        // constant each reads.
        switch (this.type) {
            case 0:
                int defaultInt = QuickAddActivityTemplate.DEFAULT_INT;
                dialog.dismiss();
                return;
            default:
                int defaultFlag = AddCommentActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
        }
    }

    public DismissDialogClickListener(int type) {
        this.type = type;
    }
}
