package app.music.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * App-wide helpers: service state, sharing, name filtering and the ad views.
 */
public class AppUtils {

    // characters a file or playlist name may not hold
    private static final String FORBIDDEN = "\\/:*?\"<>|";

    /**
     * Drops every forbidden character from typed or pasted text.
     */
    public static InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (FORBIDDEN.indexOf(c) < 0) {
                kept.append(c);
            }
        }
        // null keeps the input as it is
        return kept.length() == end - start ? null : kept.toString();
    };

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(send, null));
    }

    /**
     * Puts the ad's headline and call to action into the row's views.
     */
    public static void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView, boolean showMedia) {
        TextView headline = adView.findViewById(R.id.tvAdsSong);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        adView.setHeadlineView(headline);
        adView.setCallToActionView(callToAction);
        headline.setText(ad.getHeadline());
        callToAction.setText(ad.getCallToAction());
        // the ad row hides both until an ad fills them
        headline.setVisibility(View.VISIBLE);
        callToAction.setVisibility(View.VISIBLE);
        adView.setNativeAd(ad);
    }

    /**
     * The ad stand-in serves no banner, so the frame stays empty and takes no room.
     */
    public static void loadBannerAd(Activity activity, FrameLayout frame) {
        frame.setVisibility(View.GONE);
    }
}
