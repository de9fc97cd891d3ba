/*
 * Colours the sleep timer's switch, seek bar and icon with BaseFragment.themeColor. The colour is
 * read at call time, so calling again after a theme change re-tints them.
 */
package app.music.player.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.bs.mp3player.base.BaseFragment;

/**
 * Tints the sleep timer's controls with the current theme colour.
 */
public class ViewUtils {

    public static void tintAlarmControls(Context context, SwitchCompat switchView, SeekBar seekBar) {
        int color = BaseFragment.themeColor(context);
        ColorStateList tint = ColorStateList.valueOf(color);
        // A single-colour state list applies to every state, so the switch shows the same colour
        // whether on or off.
        switchView.setThumbTintList(tint);
        switchView.setTrackTintList(tint);
        // SeekBar's tint lists need API 21, so the drawables are filtered instead
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable thumb = seekBar.getThumb();
        // A seek bar may have no thumb; then only the progress drawable is tinted.
        if (thumb != null) {
            thumb.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintAlarmIcon(Context context, ImageView imageView) {
        imageView.setColorFilter(BaseFragment.themeColor(context), PorterDuff.Mode.SRC_IN);
    }
}
