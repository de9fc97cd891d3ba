package com.yarolegovich.slidingrootnav;

/** Stand-in for the sliding-root-nav library's drawer (not served). */
public interface SlidingRootNav {
    boolean isMenuOpened();

    boolean isMenuClosed();

    void openMenu();

    void closeMenu();

    void setMenuLocked(boolean locked);
}
