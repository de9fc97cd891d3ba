package com.bs.mp3player.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Playing-indicator bar of a song row (the rows keep it hidden).
 */
public class WaveBar extends View {

    public WaveBar(Context context) {
        super(context);
    }

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
