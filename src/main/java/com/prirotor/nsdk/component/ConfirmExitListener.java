/*
 * Handles the exit dialog's confirm button: it closes the dialog and reports EXIT_COMFIRM to NSdk
 * with no data.
 */
package com.prirotor.nsdk.component;

import android.content.DialogInterface;

import com.prirotor.nsdk.NSdkStatusCode;

class ConfirmExitListener implements DialogInterface.OnClickListener {
    final BaseSdkAdapter adapter;

    ConfirmExitListener(BaseSdkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        adapter.nsdk.onExitCallBack(NSdkStatusCode.EXIT_COMFIRM, null);
    }
}
