package com.talmenix.finger_print;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class LockOverlay {

    /**
     * At most one overlay exists. show() does nothing while one is up, and dismiss() clears the
     * reference so the next show() builds a new one.
     */
    private OverlayDialog dialog;

    public void show(Activity activity) {
        if (dialog == null) {
            dialog = new OverlayDialog(activity);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static class OverlayDialog extends AlertDialog {
        public OverlayDialog(Activity activity) {
            super(activity, R.style.OverlayDialog);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // A system alert window sits above other apps and needs the overlay permission. Zero
            // size and no dim keep it invisible at the bottom edge.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.dimAmount = 0.0f;
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(layoutParams);

            // Shown over the keyguard. NOT_TOUCH_MODAL passes touches outside the window to the
            // windows behind. The 0xFFFFFF mask clears any other flag in that range.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    0xFFFFFF);

            setOwnerActivity(activity);
            // Back cannot close it; only dismiss() removes it.
            setCancelable(false);
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout framelayout = new FrameLayout(getContext());
            framelayout.setBackgroundColor(Color.TRANSPARENT);
            setContentView(framelayout);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                // Immersive flags are set again each time focus returns.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            super.onWindowFocusChanged(hasFocus);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {

            // Every touch that reaches this window is consumed and never reaches its views.
            return true;
        }

    }

}
