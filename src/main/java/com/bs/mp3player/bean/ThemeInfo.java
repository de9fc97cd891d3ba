/*
 * Holds one theme's five resource ids, fixed at construction and read through getters;
 * Serializable, so a theme can be stored or passed as a whole.
 */
package com.bs.mp3player.bean;

import java.io.Serializable;

/**
 * A colour theme: the main colour and the backgrounds of the app's bars (all resource ids).
 */
public class ThemeInfo implements Serializable {

    /**
     * A colour resource id, not a colour: BaseFragment.themeColor resolves it through
     * ContextCompat.getColor.
     */
    private int colorRes;
    private int backgroundRes;
    private int navBackground;
    private int miniBarBackground;
    private int bottomBackground;

    /**
     * All five parameters are ints, so swapped arguments still compile and only show up as wrong
     * colours or backgrounds.
     */
    public ThemeInfo(int colorRes, int backgroundRes, int navBackground, int miniBarBackground,
                     int bottomBackground) {
        this.colorRes = colorRes;
        this.backgroundRes = backgroundRes;
        this.navBackground = navBackground;
        this.miniBarBackground = miniBarBackground;
        this.bottomBackground = bottomBackground;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getNavBackground() {
        return navBackground;
    }

    public int getMiniBarBackground() {
        return miniBarBackground;
    }

    public int getBottomBackground() {
        return bottomBackground;
    }
}
