/*
 * Intercepts the back key at this layout while a listener is set, so its owner can handle back
 * itself; with no listener, the key goes through the normal dispatch.
 */
package com.bs.mp3player.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports the back key to a listener.
 */
public class BackButtonAwareLayout extends FrameLayout {

    public interface OnBackButtonListener {
        void onBackButtonPressed();
    }

    /**
     * Null means back keys are not intercepted; setting null turns the interception off.
     */
    private OnBackButtonListener backButtonListener;

    public BackButtonAwareLayout(Context context) {
        super(context);
    }

    public BackButtonAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackButtonListener(OnBackButtonListener listener) {
        backButtonListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backButtonListener != null) {
            // the press is consumed; the listener runs on release
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backButtonListener.onBackButtonPressed();
            }
            // Both down and up are consumed, so nothing below sees half of a press.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
