package app.music.player.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.music.player.helper.MusicUtils;

/**
 * Tints the sleep timer's controls with the current theme colour.
 */
public class ViewUtils {

    private static int themeColor(Context context) {
        return ContextCompat.getColor(context, MusicUtils.getThemeInfo(context).getColorRes());
    }

    public static void tintAlarmControls(Context context, SwitchCompat switchView, SeekBar seekBar) {
        int color = themeColor(context);
        ColorStateList tint = ColorStateList.valueOf(color);
        switchView.setThumbTintList(tint);
        switchView.setTrackTintList(tint);
        // SeekBar's tint lists need API 21, so the drawables are filtered instead
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintAlarmIcon(Context context, ImageView imageView) {
        imageView.setColorFilter(themeColor(context), PorterDuff.Mode.SRC_IN);
    }
}
