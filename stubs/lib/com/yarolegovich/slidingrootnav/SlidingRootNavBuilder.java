/*
 * Opening shifts the content a fixed 240dp aside with no drag gesture, unlike the library, where
 * the drawer also follows a swipe.
 */
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding-root-nav library's builder (not served): puts the menu layout under the
 * activity's content; opening the menu slides the content aside to show it.
 */
public class SlidingRootNavBuilder {
    private final Activity activity;
    private boolean menuOpened;
    private boolean contentClickable = true;
    private int menuLayout;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickable = clickable;
        return this;
    }

    /** The activity restores the drawer state itself. */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        // The bundle is ignored; the library reads from it whether the menu was open.
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layout) {
        menuLayout = layout;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        Root root = new Root(activity, content, contentClickable);
        root.menu = LayoutInflater.from(activity).inflate(menuLayout, root, false);
        root.addView(root.menu);
        root.addView(content);
        parent.addView(root);
        root.closeMenu();
        if (menuOpened) {
            root.openMenu();
        }
        return root;
    }

    /** The menu below, the content above. */
    private static class Root extends FrameLayout implements SlidingRootNav {
        private final View content;
        private final boolean contentClickable;
        private View menu;
        private boolean opened;
        private boolean locked;

        Root(Activity activity, View content, boolean contentClickable) {
            super(activity);
            this.content = content;
            this.contentClickable = contentClickable;
        }

        public boolean isMenuOpened() {
            return opened;
        }

        public boolean isMenuClosed() {
            return !opened;
        }

        public void openMenu() {
            if (!locked) {
                opened = true;
                menu.setVisibility(VISIBLE);
                content.setTranslationX(240 * getResources().getDisplayMetrics().density);
            }
        }

        public void closeMenu() {
            opened = false;
            menu.setVisibility(INVISIBLE);
            content.setTranslationX(0);
        }

        public void setMenuLocked(boolean locked) {
            this.locked = locked;
        }

        /** While open, a touch on the content closes the menu instead of reaching the content. */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (opened && !contentClickable && event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && event.getX() >= content.getLeft() + content.getTranslationX()) {
                closeMenu();
                return true;
            }
            return false;
        }
    }
}
