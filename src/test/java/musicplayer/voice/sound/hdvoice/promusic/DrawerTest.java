/*
 * Robolectric tests of the main activity's navigation drawer, theme picker, sleep timer,
 * equalizer, back-key order and widget launch intent. Each test builds its state through the
 * inherited song, start, row and click helpers. It then drives the activity and checks views,
 * preferences, the shadow alarm manager and the static fields of SongService. The private helpers
 * build on each other: playing calls current, then starts the activity, plays the first list row
 * and opens the player panel from the mini bar.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.PlayerPageFragment;
import app.music.player.ui.fragment.QueueFragment;
import app.music.player.ui.fragment.SettingsFragment;
import app.music.player.ui.fragment.ThemeSettingsFragment;
import app.music.player.util.FileUtils;
import app.music.player.util.PrefUtils;

import com.bs.mp3player.equalizer.EqualizerFragment;
import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.activity.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppCase {

    /**
     * Adds one song of 130000 ms and makes the first song from FileUtils.getAllSongs current; each
     * test that uses it calls it before the activity is built.
     */
    private void current() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        MusicUtils.playSong(app, FileUtils.getAllSongs(app).get(0));
    }

    /**
     * Playback is started by tapping list row 0 after the activity starts, and the mini bar tap
     * opens the slide-up player whose controls the tests click next.
     */
    private void playing() {
        current();
        start();
        row(R.id.rvList, 0, false);
        click(R.id.layoutPlayMiniBar);
    }

    private void back() {
        activity.onBackPressed();
        frames();
    }

    /**
     * Gives whatever fragment currently sits in the container, or null when it holds none, which
     * the equalizer and back tests rely on.
     */
    private Fragment at(int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private PanelState panel() {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.slidingUpPanel)).getPanelState();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Milliseconds from now until the next scheduled alarm; callers allow 1000 ms of tolerance so
     * small clock differences between scheduling and reading do not fail the check.
     */
    private long alarmIn() {
        return alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    /**
     * The cast throws ClassCastException if the view's background is any drawable other than a
     * plain ColorDrawable.
     */
    private int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Walks the drawer items in order: share must start a chooser wrapping an ACTION_SEND intent
     * with the store link as text, the version dialog must survive back and close only on its OK
     * button, the timer dialog shows one minute, and settings puts SettingsFragment in myLayout.
     */
    @Test
    public void drawerOpensFromTheMenuButtonAndEachItemWorks() {
        start();
        click(R.id.imgMenuPlayer);
        assertTrue(find(R.id.parentNavigationDrawer).isShown());
        click(R.id.layoutNavShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=musicplayer.voice.sound.hdvoice.promusic",
                send.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.layoutNavMore);
        dialog().dismiss();
        click(R.id.layoutNavVersion);
        assertEquals("Version: 1.0.2", ((TextView) find(R.id.tv_dialog_version)).getText().toString());
        dialog().onBackPressed();
        assertNotNull(dialog());
        click(R.id.tvOkVersion);
        assertNull(dialog());
        click(R.id.layoutNavTimer);
        assertEquals("1 minutes", ((TextView) find(R.id.tvMinutesTimer)).getText().toString());
        dialog().dismiss();
        click(R.id.layoutNavSeting);
        assertTrue(at(R.id.myLayout) instanceof SettingsFragment);
    }

    /**
     * Picking theme row 2 must store index 2 and paint the drawer, mini bar and pager bottom with
     * the dark green, while the player header takes the lighter green.
     */
    @Test
    public void themeRowStoresTheIndexAndRecoloursDrawerBarsAndHeader() {
        start();
        click(R.id.imgMenuPlayer);
        click(R.id.layoutNavTheme);
        RecyclerView list = at(R.id.myLayout).getView().findViewById(R.id.rvList);
        assertTrue(at(R.id.myLayout) instanceof ThemeSettingsFragment);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        frames();
        assertEquals(2, PrefUtils.getThemeIndex(app));
        int dark = ContextCompat.getColor(app, R.color.theme_green_dark);
        assertEquals(dark, color(activity.findViewById(R.id.parentNavigationDrawer)));
        assertEquals(dark, color(activity.findViewById(R.id.layoutPlayMiniBar)));
        assertEquals(dark, color(activity.findViewById(R.id.layoutBottomSlidePager)));
        assertEquals(ContextCompat.getColor(app, R.color.theme_green), color(activity.findViewById(R.id.layoutHeaderPlayer)));
    }

    /**
     * Switching on schedules an alarm one minute ahead and labels the switch 1'; dropping the bar
     * at 30 reschedules 30 minutes ahead with allow-while-idle; switching off clears the alarm;
     * firing a re-armed alarm pauses playback, turns the setting off and tints the alarm icon
     * black.
     */
    @Test
    public void sleepTimerSchedulesReschedulesZeroAsOneCancelsAndPausesWhenItFires() {
        playing();
        click(R.id.imgAlarmSlidePager);
        SwitchCompat sw = find(R.id.swAlarm);
        SeekBar bar = find(R.id.seekBarTimer);
        click(R.id.swAlarm);
        assertTrue(PrefUtils.isAlarmOn(app));
        assertEquals(60000, alarmIn(), 1000);
        assertEquals("1'", sw.getText().toString());
        bar.setProgress(30);
        // setProgress alone never calls onStopTrackingTouch, so the listener is invoked directly,
        // as a finger lifting off the bar would do.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30, PrefUtils.getAlarmMinutes(app));
        assertEquals(30 * 60000, alarmIn(), 1000);
        assertTrue(alarms().peekNextScheduledAlarm().isAllowWhileIdle());
        // Progress 0 is the edge case: both the stored minutes and the alarm become 1, so a zero
        // setting yields a one-minute timer.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1, PrefUtils.getAlarmMinutes(app));
        assertEquals(60000, alarmIn(), 1000);
        click(R.id.swAlarm);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Switching on again schedules the fresh alarm that the next lines fire by hand.
        click(R.id.swAlarm);
        assertTrue(SongService.isPlaying);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        frames();
        assertFalse(SongService.isPlaying);
        assertFalse(PrefUtils.isAlarmOn(app));
        assertNull(dialog());
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(app, R.color.colorBlack), PorterDuff.Mode.SRC_IN),
                ((ImageView) find(R.id.imgAlarmSlidePager)).getColorFilter());
    }

    /**
     * A second song is added so that skipping to it can show the band setting carries across a
     * track change.
     */
    @Test
    public void equalizerShowsABarPerBandPlusBassAndVirtualizerEachChangingItsEffect() {
        song("Morning Light", "Anna Bell", "First Album", "Rock", 65000, "Music");
        playing();
        click(R.id.imgEqualizerSlidePager);
        assertTrue(at(R.id.fragmentEqualizer) instanceof EqualizerFragment);
        LinearLayout layout = find(R.id.layoutEqualizer);
        // One SeekBar per band is expected as a direct child of layoutEqualizer, so child 1 is the
        // bar for band 1.
        assertEquals(SongService.equalizer.getNumberOfBands(), layout.getChildCount());
        SeekBar band = (SeekBar) layout.getChildAt(1);
        // Progress 300 on band 1 is expected to read back from the equalizer as a level of -1200
        // millibels.
        shadowOf(band).getOnSeekBarChangeListener().onProgressChanged(band, 300, true);
        assertEquals(-1200, SongService.equalizer.getBandLevel((short) 1));
        SeekBar bass = find(R.id.seekBarBass);
        // Bass boost and virtualizer strengths are expected to equal the progress itself, 400 and
        // 600, which lie inside the 0 to 1000 range those effects accept.
        shadowOf(bass).getOnSeekBarChangeListener().onProgressChanged(bass, 400, true);
        assertEquals(400, SongService.bassBoost.getRoundedStrength());
        SeekBar virtualizer = find(R.id.seekBarVirtualizer);
        shadowOf(virtualizer).getOnSeekBarChangeListener().onProgressChanged(virtualizer, 600, true);
        assertEquals(600, SongService.virtualizer.getRoundedStrength());
        // After next the second song is current and band 1 still reads -1200, so the equalizer
        // settings outlive the track change.
        click(R.id.imgNextSlidePager);
        assertEquals("Morning Light", SongService.currentSong.getTitle());
        assertEquals(-1200, SongService.equalizer.getBandLevel((short) 1));
    }

    /**
     * Playback is set without tapping a list row, so the first equalizer tap is expected to show
     * an Error toast and open nothing, and the second to open the fragment once the failed tap has
     * rebuilt the effects.
     */
    @Test
    public void equalizerWithoutEffectsShowsErrorAndRebuildsThemSoTheNextTapOpens() {
        current();
        start();
        click(R.id.layoutPlayMiniBar);
        click(R.id.imgEqualizerSlidePager);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(at(R.id.fragmentEqualizer));
        click(R.id.imgEqualizerSlidePager);
        assertTrue(at(R.id.fragmentEqualizer) instanceof EqualizerFragment);
    }

    /**
     * Back is checked layer by layer: the queue overlay in fragmentEqualizer, then the expanded
     * panel, then the theme page in myLayout, then the open drawer; only with all of them closed
     * does back finish the activity.
     */
    @Test
    public void backClosesOverlayThenPanelThenPageThenDrawerThenExits() {
        playing();
        // Hides the panel that playing opened before the drawer is used.
        click(R.id.imgHideSlidePager);
        click(R.id.imgMenuPlayer);
        click(R.id.layoutNavTheme);
        click(R.id.layoutPlayMiniBar);
        click(R.id.imgListPlayingSlidePager);
        assertTrue(at(R.id.fragmentEqualizer) instanceof QueueFragment);
        back();
        assertNull(at(R.id.fragmentEqualizer));
        assertEquals(PanelState.EXPANDED, panel());
        back();
        assertEquals(PanelState.COLLAPSED, panel());
        assertTrue(at(R.id.myLayout) instanceof ThemeSettingsFragment);
        back();
        assertTrue(at(R.id.myLayout) instanceof PlayerPageFragment);
        click(R.id.imgMenuPlayer);
        back();
        assertFalse(activity.findViewById(R.id.parentNavigationDrawer).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A widget intent with ACTION_WIDGET_BIG while a song is current must open with the panel
     * expanded and the mini bar gone.
     */
    @Test
    public void widgetLaunchesOpenWithThePanelExpandedWhenASongIsCurrent() {
        current();
        // The activity is built from this intent rather than through start, so the launch action
        // reaches its creation.
        Intent intent = new Intent(app, MainActivity.class).setAction("ACTION_WIDGET_BIG");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        frames();
        assertEquals(PanelState.EXPANDED, panel());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPlayMiniBar).getVisibility());
    }
}
