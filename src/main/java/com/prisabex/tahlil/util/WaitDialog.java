/*
 * Shows a non-cancelable dialog with a spinner and a message, holding it in one static field
 * shared by every instance. show dismisses whatever dialog is held before building a new one, and
 * dismiss clears the field. The instances returned by both only let callers chain setCancelable,
 * which acts on that shared dialog.
 */
package com.prisabex.tahlil.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class WaitDialog {
    /**
     * Holds the dialog currently shown. It is null before the first show and after every dismiss.
     */
    private static AlertDialog dialog;

    public static WaitDialog show(Context context, String message) {
        // With a null context or a finishing activity nothing is shown. The returned instance is
        // still usable because setCancelable checks the field first.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return new WaitDialog();
        }

        // Clears any earlier dialog first so the static field never loses track of one still on
        // screen.
        dismiss(); // Pastikan dialog sebelumnya dihancurkan

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(30, 30, 30, 30);

        ProgressBar progressBar = new ProgressBar(context);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(20, 0, 0, 0);

        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        layout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
        return new WaitDialog();
    }

    public static WaitDialog dismiss() {
        if (dialog != null) {
            try {
                // An IllegalArgumentException from dismissing is swallowed, for example when the
                // dialog's window is already gone.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
            } finally {
                // Runs even when dismiss throws, so the field is reset in both cases.
                dialog = null;
            }
        }
        return new WaitDialog();
    }

    public WaitDialog setCancelable(boolean cancelable) {
        // Only a dialog that is currently showing is changed. Otherwise the call does nothing and
        // still returns this for chaining.
        if (dialog != null && dialog.isShowing()) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }
}
