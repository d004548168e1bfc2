package com.garsavan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the error in a dialog; with finishActivity, its OK button also closes the screen.
     */
    public static void alertError(Activity activity, String error, boolean finishActivity) {
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (finishActivity) activity.finish();
                })
                .show();
    }

    /**
     * A dialog without a title showing the layout, whose root view rootId spans most of the
     * screen width.
     */
    public static Dialog getDialogView(Activity activity, int layout, int rootId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.findViewById(rootId).setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels * 9 / 10);
        return dialog;
    }
}
