/*
 * Exercises playback through SongService's static fields (isPlaying, mediaPlayer, currentSong,
 * currentTime) and through the mini bar and sliding-panel views. The player is Robolectric's
 * ShadowMediaPlayer, so idling the main looper with waitMs advances its position and, once a
 * song's length has passed, completes it. Most tests go through two(), which leaves Evening Song
 * playing with Morning Light after it in the queue.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.QueueFragment;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.activity.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppCase {

    /**
     * The second song sits in a subfolder, so its path differs: the song tab shows it as
     * /sdcard/music/Rock/Morning Light.mp3. Its album and genre also differ from the first song's.
     */
    private void songs(long first, long second) {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", first, "music");
        song("Morning Light", "Anna Bell", "First Album", "Rock", second, "music/Rock");
    }

    private void two(long first, long second) {
        songs(first, second);
        start();
        row(R.id.rvList, 0, false);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertTint(int color, int id) {
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), ((ImageView) find(id)).getColorFilter());
    }

    private void waitMs(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Both the service flag and the player itself must report playing, so a mismatch between the
     * two fails the check.
     */
    private static boolean playing() {
        return SongService.isPlaying && SongService.mediaPlayer.isPlaying();
    }

    /**
     * Clicks a transport button, then requires the panel title to match and playback to be
     * running. This lets it also cover play resuming the same song.
     */
    private void skip(int button, String title) {
        click(button);
        assertEquals(title, text(R.id.tvTitleSongSlidePager));
        assertTrue(playing());
    }

    @Test
    public void playsPausesAndSkipsFromTheMiniBarAndThePanel() {
        two(130000, 65000);
        assertEquals("Evening Song", text(R.id.tvTitleSongMinibar));
        assertEquals("Bob Stone", text(R.id.tvArtistMinibar));
        assertEquals(DataSource.toDataSource("/sdcard/music/Evening Song.mp3"), shadowOf(SongService.mediaPlayer).getDataSource());
        assertTrue(playing());
        // The button shows ic_play while music plays and ic_pause once paused.
        assertEquals(R.drawable.ic_play, icon(R.id.imgPlayMinibar));
        click(R.id.imgPlayMinibar);
        assertFalse(SongService.isPlaying || SongService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.imgPlayMinibar));
        click(R.id.layoutPlayMiniBar);
        skip(R.id.imgPlaySlidePager, "Evening Song");
        assertEquals(R.drawable.ic_play, icon(R.id.imgPlaySlidePager));
        skip(R.id.imgNextSlidePager, "Morning Light");
        assertEquals("Anna Bell", text(R.id.tvArtistSlidePager));
        skip(R.id.imgPreviousSlidePager, "Evening Song");
    }

    @Test
    public void completionRepeatsOneThenPlaysNextThenStopsAtTheEnd() {
        two(10000, 10000);
        click(R.id.layoutPlayMiniBar);
        // Both songs last 10 s. Repeat starts at mode 0, and this click sets repeat-one, so after
        // 10000 ms the same song restarts below 5000 ms. Two more clicks pass through mode 2 back
        // to 0. The next completion then moves on to Morning Light, and the one after that, at the
        // end of the queue, stops with the seek bar at 0.
        click(R.id.imgRepeatSlidePager);
        waitMs(10000);
        assertEquals("Evening Song", text(R.id.tvTitleSongSlidePager));
        assertTrue(SongService.isPlaying && SongService.mediaPlayer.getCurrentPosition() < 5000);
        click(R.id.imgRepeatSlidePager);
        click(R.id.imgRepeatSlidePager);
        waitMs(10000);
        assertEquals("Morning Light", text(R.id.tvTitleSongSlidePager));
        waitMs(10000);
        frames();
        assertFalse(SongService.isPlaying);
        assertEquals(R.drawable.ic_pause, icon(R.id.imgPlaySlidePager));
        assertEquals(0, ((SeekBar) find(R.id.seekBarSlidePager)).getProgress());
    }

    @Test
    public void releasingTheSeekBarSeeksAndTheLabelsFollowEvery100Ms() {
        two(100000, 65000);
        click(R.id.layoutPlayMiniBar);
        SeekBar bar = find(R.id.seekBarSlidePager);
        // Progress is a percentage: 50 of a 100000 ms song is 50000 ms, shown as 0:50. After 10000
        // ms more the position is 60000 ms, so the labels read 1:00 and 1:40 and both bars read
        // 60.
        bar.setProgress(50);
        // The seek is triggered through the listener's stop-tracking callback, as a finger lifting
        // off the bar would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        frames();
        assertEquals(50000, SongService.currentTime);
        assertEquals("0:50", text(R.id.tvTimeStart));
        waitMs(10000);
        assertEquals("1:00", text(R.id.tvTimeStart));
        assertEquals("1:40", text(R.id.tvTimeEnd));
        assertEquals(60, bar.getProgress());
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progressMinibar)).getProgress());
    }

    @Test
    public void repeatAndShuffleButtonsCycleStoreAndTellBothHandlers() {
        two(130000, 65000);
        click(R.id.layoutPlayMiniBar);
        List<Integer> edge = new ArrayList<>();
        // Replacing the static handler records, in order, each message code the buttons send to
        // the edge service.
        EdgeScreenService.messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                edge.add(msg.what);
            }
        };
        // Each click advances the mode as (i + 1) % 3 from 0, so modes 1, 2 and 0 show these three
        // icons in turn.
        int[] icons = {R.drawable.ic_repeat_one, R.drawable.ic_repeat_all, R.drawable.ic_repeat_none};
        for (int i = 0; i < 3; i++) {
            click(R.id.imgRepeatSlidePager);
            assertEquals((i + 1) % 3, MusicUtils.getRepeatMode(app));
            assertEquals(icons[i], icon(R.id.imgRepeatSlidePager));
        }
        click(R.id.imgShuffleSlidePager);
        assertTrue(MusicUtils.isShuffleOn(app));
        // In the panel, shuffle is tinted colorAccent when on and colorWhite when off, both as
        // SRC_IN filters.
        assertTint(ContextCompat.getColor(app, R.color.colorAccent), R.id.imgShuffleSlidePager);
        click(R.id.imgShuffleSlidePager);
        assertTint(ContextCompat.getColor(app, R.color.colorWhite), R.id.imgShuffleSlidePager);
        assertEquals(Arrays.asList(4, 4, 4, 5, 5), edge);
    }

    @Test
    public void aFreshStartRestoresTheLastSong() {
        songs(130000, 65000);
        // This first activity is set up directly rather than through start() so that it can be
        // torn down. Tapping row 1 makes Morning Light the last song.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        activity = first.get();
        row(R.id.rvList, 1, false);
        first.pause().stop().destroy();
        app.stopService(new Intent(app, SongService.class));
        frames();
        // The in-memory song and the stored queue are cleared, so the title seen after the new
        // start has to come from other saved state.
        SongService.currentSong = null;
        MusicUtils.setQueue(app, new ArrayList<>());
        start();
        assertEquals("Morning Light", text(R.id.tvTitleSongMinibar));
        click(R.id.layoutPlayMiniBar);
        skip(R.id.imgPlaySlidePager, "Morning Light");
    }

    @Test
    public void nowPlayingPagerShowsQueueArtAndSong() {
        two(130000, 65000);
        click(R.id.layoutPlayMiniBar);
        // Tapping the mini bar expands the panel, which hides the mini bar until imgHideSlidePager
        // is clicked.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.<SlidingUpPanelLayout>findViewById(R.id.slidingUpPanel).getPanelState());
        assertFalse(activity.findViewById(R.id.layoutPlayMiniBar).isShown());
        ViewPager pager = find(R.id.viewPagerSliding);
        find(R.id.imgAlbumTab);
        // Page 0 lists the queue. Page 2 shows the current song with its file path, checked after
        // skipping to Morning Light.
        pager.setCurrentItem(0);
        frames();
        assertEquals("Evening Song | Bob Stone | 2:10 | Morning Light | Anna Bell | 1:05", texts(activity.getPagerFragment(0).getView()));
        pager.setCurrentItem(2);
        frames();
        click(R.id.imgNextSlidePager);
        assertEquals("Morning Light | Anna Bell | 1:05 | /sdcard/music/Rock/Morning Light.mp3", texts(find(R.id.layoutSongTab)));
        click(R.id.imgHideSlidePager);
        assertTrue(find(R.id.layoutPlayMiniBar).isShown());
    }

    private Object overlay() {
        // The queue overlay is hosted in the fragmentEqualizer container, and back removes it,
        // leaving the container empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentEqualizer);
    }

    @Test
    public void queueOverlayShowsTheQueueAndModesAndBackClosesIt() {
        two(130000, 65000);
        click(R.id.layoutPlayMiniBar);
        click(R.id.imgListPlayingSlidePager);
        assertTrue(overlay() instanceof QueueFragment);
        assertEquals("Evening Song", text(R.id.tvQueueTitle));
        assertEquals(Arrays.asList("Evening Song | Bob Stone | 2:10", "Morning Light | Anna Bell | 1:05"), rows(R.id.rvQueue));
        click(R.id.imgQueueRepeat);
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.imgQueueRepeat));
        click(R.id.imgQueueShuffle);
        // Unlike the panel's colorAccent, the queue's shuffle button is tinted with the theme
        // colour.
        assertTint(BaseFragment.themeColor(app), R.id.imgQueueShuffle);
        row(R.id.rvQueue, 1, false);
        assertEquals("Morning Light", text(R.id.tvQueueTitle));
        activity.onBackPressed();
        frames();
        assertNull(overlay());
    }

    @Test
    public void theEndsWrapOnlyWithRepeatAllAndShuffleIgnoresThem() {
        two(130000, 65000);
        click(R.id.layoutPlayMiniBar);
        // In repeat mode 0, previous on the first song and next on the last stay put. After one
        // click (repeat-one) the ends still do not wrap. After the second click (repeat-all),
        // previous from Evening Song wraps to Morning Light and next wraps back. The third click
        // returns to mode 0, and with shuffle on, previous from Evening Song gives Morning Light.
        skip(R.id.imgPreviousSlidePager, "Evening Song");
        skip(R.id.imgNextSlidePager, "Morning Light");
        skip(R.id.imgNextSlidePager, "Morning Light");
        click(R.id.imgRepeatSlidePager);
        skip(R.id.imgNextSlidePager, "Morning Light");
        skip(R.id.imgPreviousSlidePager, "Evening Song");
        skip(R.id.imgPreviousSlidePager, "Evening Song");
        click(R.id.imgRepeatSlidePager);
        skip(R.id.imgPreviousSlidePager, "Morning Light");
        skip(R.id.imgNextSlidePager, "Evening Song");
        click(R.id.imgRepeatSlidePager);
        click(R.id.imgShuffleSlidePager);
        skip(R.id.imgPreviousSlidePager, "Morning Light");
    }

    @Test
    public void anUnplayableSongLeavesTheAppRunning() {
        // Broken has no genre, and its data source throws IOException. The test expects it at row
        // 0, so two() tries it first and fails; row 1 is then Evening Song and plays.
        song("Broken", "Nobody", "None", null, 5000, "music");
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/music/Broken.mp3"), new IOException());
        two(130000, 65000);
        assertFalse(SongService.isPlaying);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_pause, icon(R.id.imgPlayMinibar));
        row(R.id.rvList, 1, false);
        assertEquals("Evening Song", text(R.id.tvTitleSongMinibar));
        assertTrue(SongService.isPlaying);
    }
}
