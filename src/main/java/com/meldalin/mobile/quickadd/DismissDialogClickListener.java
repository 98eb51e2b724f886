/*
 * Dialog button handler that closes the dialog it is attached to. The which argument is never
 * read.
 */
package com.meldalin.mobile.quickadd;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The value is stored from construction but does not change the outcome.
     */
    public final int type;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 and any other value take the same dismiss path.
        switch (this.type) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

    public DismissDialogClickListener(int type) {
        this.type = type;
    }
}
