/*
 * Stand-in for SVProgressHUD (com.bigkoo.svprogresshud), which no registry here serves: a small
 * working HUD, a dialog over the activity it was made with that shows one line of status text.
 */
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        Black
    }

    /** How long an error stays on screen before the HUD hides itself. */
    private static final long ERROR_DISPLAY_MS = 1500;

    private final Dialog dialog;
    private final TextView statusView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissImmediately();
        }
    };

    public SVProgressHUD(Context context) {
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(48, 48, 48, 48);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(statusView);
        dialog.setCancelable(false);
    }

    public void showWithStatus(String status) {
        show(status, 0f);
    }

    /**
     * The mask type is ignored: any type gives the same 0.6 dim, whereas SVProgressHUD's types
     * draw different masks.
     */
    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, 0.6f);
    }

    public void showErrorWithStatus(String status) {
        show(status, 0f);
        handler.postDelayed(dismissRunnable, ERROR_DISPLAY_MS);
    }

    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        handler.removeCallbacks(dismissRunnable);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void show(String status, float dimAmount) {
        handler.removeCallbacks(dismissRunnable);
        statusView.setText(status);
        dialog.getWindow().setDimAmount(dimAmount);
        dialog.show();
    }
}
