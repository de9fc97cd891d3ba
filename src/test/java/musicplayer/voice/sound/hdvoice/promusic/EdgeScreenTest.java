/*
 * Robolectric tests of the edge screen overlay service and the pager panel its floating icon
 * opens. They cover starting and stopping it from settings, the overlay-permission path, its
 * foreground notification, every playback control, theme tint, and what happens with nothing
 * playing. The service is started either through the settings switch or directly through the
 * application context, and its extra windows are counted and searched like the activity's views.
 * The touch helper sends a down and an up at a single x, which is how the icon and the panel seek
 * bar are tapped here.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.SettingsFragment;

import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EdgeScreenTest extends AppCase {

    /**
     * Two songs in different folders; the first lasts 130000 ms, so a tap at the middle of its
     * seek bar lands near 65000 ms.
     */
    private void songs() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        song("Morning Light", "Anna Bell", "First Album", "Rock", 65000, "Music/Rock");
    }

    private void openSettings() {
        click(R.id.imgMenuPlayer);
        click(R.id.layoutNavSeting);
    }

    /**
     * Starts EdgeScreenService directly, bypassing the settings switch, then calls frames before
     * the caller searches its windows.
     */
    private void edgeOn() {
        app.startService(new Intent(app, EdgeScreenService.class));
        frames();
    }

    /**
     * Both events share one down time, and the up follows 50 ms later at the same x and y 1, so
     * views that act on raw touches get a short tap at x rather than a drag.
     */
    private void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        frames();
    }

    /**
     * Gives the resource id that Robolectric's shadow records for the drawable's source, so icons
     * can be compared with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the expected filter from the colour resource in SRC_IN mode and compares it with the
     * filter currently set on the ImageView.
     */
    private void assertTint(int colorRes, int id) {
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(app, colorRes), PorterDuff.Mode.SRC_IN),
                ((ImageView) find(id)).getColorFilter());
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Switching on must start the service and raise the window count to 3 with the edge icon
     * shown; switching off must stop it and leave a single window.
     */
    @Test
    public void settingsSwitchStartsAndStopsTheEdgeScreen() {
        start();
        openSettings();
        assertFalse(((CompoundButton) find(R.id.swEdgeScreen)).isChecked());
        click(R.id.swEdgeScreen);
        assertNotNull(Host.service(EdgeScreenService.class));
        assertEquals(3, windows().size());
        assertTrue(find(R.id.ivEdgeIconImage).isShown());
        click(R.id.swEdgeScreen);
        assertNull(Host.service(EdgeScreenService.class));
        assertEquals(1, windows().size());
    }

    /**
     * With overlay drawing denied, the switch must stay off and no service may start; instead the
     * overlay-permission screen opens for a URI of package: followed by this app's package name.
     */
    @Test
    public void withoutOverlayPermissionTheSwitchOpensTheSystemScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        openSettings();
        click(R.id.swEdgeScreen);
        assertFalse(((CompoundButton) find(R.id.swEdgeScreen)).isChecked());
        assertNull(Host.service(EdgeScreenService.class));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    /**
     * Covers the notification's title and its ACTION_EDGE_MUSIC intent, which opens settings with
     * the switch on. Then the icon opens a two-page pager showing the current song on both pages,
     * back hides it and resets it to page 0, and a tap on page 1 hides it after a delay.
     */
    @Test
    public void notificationOpensSettingsAndTheIconShowsAndHidesThePanel() {
        songs();
        start();
        row(R.id.rvList, 0, false);
        edgeOn();
        Notification n = shadowOf(Host.service(EdgeScreenService.class)).getLastForegroundNotification();
        assertEquals(app.getString(R.string.edge_music_player), n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("ACTION_EDGE_MUSIC", open.getAction());
        // A new activity is built from the notification's saved intent, as tapping the
        // notification would launch it.
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof SettingsFragment);
        assertTrue(((CompoundButton) find(R.id.swEdgeScreen)).isChecked());

        touch(find(R.id.ivEdgeIconImage), 1);
        ViewPager pager = find(R.id.viewpagerEdge);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Evening Song", text(R.id.tvTitleEdge1));
        pager.setCurrentItem(1);
        frames();
        assertEquals("Evening Song", text(R.id.tvTitleEdge2));
        // The key goes to the pager's own window root rather than to the activity, because the
        // panel is not in the activity's window.
        pager.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pager.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames();
        assertFalse(pager.isShown());
        assertEquals(0, pager.getCurrentItem());

        touch(find(R.id.ivEdgeIconImage), 1);
        assertTrue(pager.isShown());
        click(R.id.parentEdgePager1);
        // The hide after the tap is expected only once 400 ms of main-looper time have passed.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(pager.isShown());
    }

    /**
     * The elapsed-time text on page 2 is read after the service stops; advancing the main looper
     * three seconds without any change shows no progress update is still running.
     */
    @Test
    public void stoppingTheServiceEndsThePanelsProgressLoop() {
        songs();
        start();
        row(R.id.rvList, 0, false);
        edgeOn();
        touch(find(R.id.ivEdgeIconImage), 1);
        ((ViewPager) find(R.id.viewpagerEdge)).setCurrentItem(1);
        frames();
        TextView time = find(R.id.tvSeekbarEdgeStart);
        app.stopService(new Intent(app, EdgeScreenService.class));
        frames();
        String shown = time.getText().toString();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, time.getText().toString());
    }

    /**
     * Each control on both pages is checked against a current song. Play pauses and swaps the
     * icon, next and previous change the song, favourite and shuffle tint blue, and repeat shows
     * repeat-one. Page 2 mirrors those states and adds a queue list, a seek bar, row taps and a
     * volume slider.
     */
    @Test
    public void panelControlsActAsInTheApp() {
        songs();
        start();
        edgeOn();
        touch(find(R.id.ivEdgeIconImage), 1);
        // The song is picked after the panel is open, so the panel must follow a change it did not
        // make.
        row(R.id.rvList, 0, false);
        assertEquals(R.drawable.ic_play, icon(R.id.ivPlayEdge1));
        click(R.id.ivPlayEdge1);
        assertFalse(SongService.isPlaying);
        assertEquals(R.drawable.ic_pause, icon(R.id.ivPlayEdge1));
        click(R.id.ivNextEdge1);
        assertEquals("Morning Light", text(R.id.tvTitleEdge1));
        assertTrue(SongService.isPlaying);
        click(R.id.ivPreEdge1);
        assertEquals("Evening Song", SongService.currentSong.getTitle());
        click(R.id.ivFavoriteEdge1);
        assertTrue(MusicUtils.isFavorite(app, SongService.currentSong));
        assertTint(R.color.theme_blue, R.id.ivFavoriteEdge1);
        click(R.id.ivRepeatEdge1);
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.ivRepeatEdge1));
        click(R.id.ivShuffleEdge1);
        assertTrue(MusicUtils.isShuffleOn(app));
        assertTint(R.color.theme_blue, R.id.ivShuffleEdge1);

        ((ViewPager) find(R.id.viewpagerEdge)).setCurrentItem(1);
        frames();
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.ivRepeatEdge2));
        assertTint(R.color.theme_blue, R.id.ivFavoriteEdge2);
        // Rows show title, artist and duration as m:ss: 130000 ms gives 2:10 and 65000 ms gives
        // 1:05.
        assertEquals("Evening Song | Bob Stone | 2:10\nMorning Light | Anna Bell | 1:05",
                String.join("\n", rows(R.id.rvEdge)));
        SeekBar seek = find(R.id.seekBarEdge);
        // A tap at half the bar width should seek near 65000 ms, half of the 130-second current
        // song; the 5000 ms tolerance absorbs the bar's padding and rounding.
        touch(seek, seek.getWidth() / 2f);
        assertEquals(65000, SongService.currentTime, 5000);
        row(R.id.rvEdge, 1, false);
        assertEquals("Morning Light", SongService.currentSong.getTitle());
        assertTrue(SongService.isPlaying);
        click(R.id.ivVolumeEdge);
        assertTrue(find(R.id.layoutEdgeVolume).isShown());
        ((SeekBar) find(R.id.seekBarChangeVolume)).setProgress(5);
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Choosing theme row 1 in the activity while the panel is open must retint both the floating
     * icon and the page-1 play button red.
     */
    @Test
    public void themeChangeRetintsTheIconAndThePanel() {
        start();
        edgeOn();
        touch(find(R.id.ivEdgeIconImage), 1);
        click(R.id.imgMenuPlayer);
        click(R.id.layoutNavTheme);
        RecyclerView themes = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout).getView().findViewById(R.id.rvList);
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        frames();
        assertTint(R.color.theme_red, R.id.ivEdgeIconImage);
        assertTint(R.color.theme_red, R.id.ivPlayEdge1);
    }

    /**
     * No song is set and the activity is never started, so tapping every control on both pages
     * must not start SongService or change repeat mode, shuffle or the current song.
     */
    @Test
    public void withNoCurrentSongTheControlsDoNothing() {
        edgeOn();
        touch(find(R.id.ivEdgeIconImage), 1);
        for (int id : new int[]{R.id.ivPlayEdge1, R.id.ivNextEdge1, R.id.ivPreEdge1, R.id.ivFavoriteEdge1,
                R.id.ivRepeatEdge1, R.id.ivShuffleEdge1}) click(id);
        ((ViewPager) find(R.id.viewpagerEdge)).setCurrentItem(1);
        frames();
        for (int id : new int[]{R.id.ivPlayEdge2, R.id.ivNextEdge2, R.id.ivPreEdge2, R.id.ivFavoriteEdge2,
                R.id.ivRepeatEdge2, R.id.ivShuffleEdge2}) click(id);
        assertNull(Host.service(SongService.class));
        assertEquals(0, MusicUtils.getRepeatMode(app));
        assertFalse(MusicUtils.isShuffleOn(app));
        assertNull(SongService.currentSong);
    }
}
