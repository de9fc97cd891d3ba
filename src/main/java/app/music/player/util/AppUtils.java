package app.music.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bs.mp3player.ui.activity.MainActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * App-wide helpers: service state and notification, sharing, name filtering and the ad views.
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

    /**
     * Keeps the service in the foreground with an ongoing notification on the given channel; a tap
     * on it opens MainActivity with the given action.
     */
    public static void startForeground(Service service, int id, String channel, String title, String action) {
        // The stored id becomes the PendingIntent request code and is advanced after each start.
        // For example, stored 5 gives request code 5 and stores 6.
        int notificationId = PrefUtils.getNotificationId(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. This id must match the one given to the builder
            // below. Re-creating an existing channel leaves its importance unchanged, so repeating
            // this on each start is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(service, MainActivity.class).setAction(action);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(service, channel)
                .setSmallIcon(R.drawable.ic_songs_notifi)
                .setContentTitle(title)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
        // The ongoing flag keeps the notification from being swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        service.startForeground(id, notification);
        PrefUtils.setNotificationId(service, notificationId + 1);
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
