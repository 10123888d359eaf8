/*
 * Handles the exit dialog's cancel button: it closes the dialog and reports EXIT_CANCLE to NSdk
 * with no data.
 */
package com.prirotor.nsdk.component;

import android.content.DialogInterface;

import com.prirotor.nsdk.NSdkStatusCode;

class CancelExitListener implements DialogInterface.OnClickListener {
    final BaseSdkAdapter adapter;

    CancelExitListener(BaseSdkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        adapter.nsdk.onExitCallBack(NSdkStatusCode.EXIT_CANCLE, null);
    }
}
