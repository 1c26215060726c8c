/*
 * An alert with title, message and a listenerless OK button that only dismisses it; callers must
 * still call show.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class CustomErrorDialog extends AlertDialog {

    public CustomErrorDialog(Activity activity, String title, String message) {
        super(activity);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
    }
}
