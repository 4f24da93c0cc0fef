/*
 * Lazily created shared holder for one borderless progress dialog with a transparent background.
 * Callers show it with a context and a cancel flag, then hide it. hideProgress dismisses the
 * dialog and drops it, so isShowing reports false until the next show.
 */
package com.alvimex.valam.mataji.ringtone;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomProgress {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    public static CustomProgress customProgress;
    private Dialog mDialog;

    public static CustomProgress getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    /**
     * Builds a fresh dialog on every call and stores it in mDialog, replacing the reference to any
     * earlier one. The message argument is not displayed by this method.
     */
    public void showProgress(Context context, String message, boolean cancelFlag) {

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_custom_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // cancelFlag controls both back-button cancel and cancel by touching outside the dialog.
        mDialog.setCancelable(cancelFlag);
        mDialog.setCanceledOnTouchOutside(cancelFlag);
        if (!mDialog.isShowing() || mDialog != null) {
            mDialog.show();
        }
    }

    public void showProgress(Context context, boolean cancelFlag) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_custom_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(cancelFlag);
        mDialog.setCanceledOnTouchOutside(cancelFlag);
        if (!mDialog.isShowing() || mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists. Setting the field to null makes a repeated call a no-op
     * and makes isShowing return false.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        } else {
            return false;
        }
    }
}
