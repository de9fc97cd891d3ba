package musicplayer.voice.sound.hdvoice.promusic;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;

import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;
import host.MediaScanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start command: the stand-in device, songs in its media store, the
 * app's screen and its windows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void installHost() {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        // the user allowed it at an earlier start
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app's statics outlive one test in the same sandbox.
        SongService.currentSong = null;
        SongService.isPlaying = false;
        SongService.mediaPlayer = null;
        SongService.currentTime = 0;
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.virtualizer = null;
        MainActivity.mainHandler = null;
        EdgeScreenService.messageHandler = null;
        MusicUtils.setQueue(app, new ArrayList<>());
    }

    /** Puts a song into the stand-in media store, as the media scanner would. */
    protected void song(String title, String artist, String album, String genre, long ms, String folder) {
        MediaScanner.addSong(app, title, artist, album, genre, ms, "/sdcard/" + folder + "/" + title + ".mp3");
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frames();
        return activity;
    }

    /** Answers the app's newest permission request with Allow, as a user would; returns the names asked for. */
    protected String[] allowPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return new String[0];
        shadowOf(app).grantPermissions(request.requestedPermissions);
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog, closed by the answer
        // PERMISSION_GRANTED is 0
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        frames();
        return request.requestedPermissions;
    }

    /** Taps the app's newest notification; MainActivity is singleTask, so the running one gets the intent. */
    protected void tapNotification() {
        Notification newest = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (newest == null || n.when >= newest.when) newest = n;
        }
        controller.newIntent(shadowOf(newest.contentIntent).getSavedIntent());
        frames();
    }

    /** Lets half a second of frames pass, so that services run and sliding views settle. */
    protected void frames() {
        for (int i = 0; i < 30; i++) {
            Host.settle(app);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            for (View root : windows()) scroll(root);
        }
        Host.settle(app);
    }

    private static void scroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i));
        }
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The windows on screen, topmost last: the activity, overlay windows, an open dialog. */
    protected List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (activity != null) roots.add(activity.getWindow().getDecorView());
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (!roots.contains(v)) roots.add(v);
        }
        if (dialog() != null && !roots.contains(dialog().getWindow().getDecorView())) {
            roots.add(dialog().getWindow().getDecorView());
        }
        return roots;
    }

    /** The topmost view with that id that is on screen (not a pager's page beside the shown one). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) collect(root, id, found);
        if (found.isEmpty()) throw new AssertionError("no view on screen with id " + app.getResources().getResourceEntryName(id));
        return (T) found.get(found.size() - 1);
    }

    private static void collect(View v, int id, List<View> found) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    protected void click(int id) {
        find(id).performClick();
        frames();
    }

    /** Taps (or long-presses) row n of the shown list with that id. */
    protected void row(int listId, int n, boolean hold) {
        RecyclerView list = find(listId);
        list.scrollToPosition(n);
        frames();
        View row = list.findViewHolderForAdapterPosition(n).itemView;
        if (hold) row.performLongClick(); else row.performClick();
        frames();
    }

    /** The texts of the shown list's rows, one line each, fields joined by " | ". */
    protected List<String> rows(int listId) {
        RecyclerView list = find(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(t);
        }
        return s.toString();
    }
}
