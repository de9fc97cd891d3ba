/*
 * Drives the main activity through AppCase helpers and checks four things: what a first start
 * shows, the storage permission flow, the state kept over recreation, and foreground playback.
 * Each test registers its songs before start(). Each reaches the running SongService through
 * Host.service, which returns null when no instance is running.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.Manifest;
import android.widget.TextView;

import app.music.player.ui.fragment.PlayerPageFragment;
import app.music.player.ui.fragment.SettingsFragment;

import com.bs.mp3player.service.SongService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppCase {

    @Test
    public void startsWithTheTabsTheMiniBarAndTheNowPlayingPager() {
        start();
        assertNotNull(Host.service(SongService.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof PlayerPageFragment);
        assertEquals("Songs | Albums | Artists | Genres | Playlist | Folders | Recently", texts(find(R.id.tabStripMain)));
        assertTrue(find(R.id.layoutPlayMiniBar).isShown());
    }

    @Test
    public void asksForTheStoragePermissionAndListsTheSongsOnceAllowed() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        // Denying before start() leaves the list empty. allowPermissions() must return exactly the
        // one requested permission, after which the list fills without a restart, with 130000 ms
        // shown as 2:10.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        assertTrue(rows(R.id.rvList).isEmpty());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, allowPermissions());
        assertEquals(Arrays.asList("Evening Song | Bob Stone | 2:10"), rows(R.id.rvList));
    }

    @Test
    public void aRecreatedActivityKeepsTheOpenPageAndTheOldOneStopsItsProgressLoop() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        start();
        row(R.id.rvList, 0, false);
        // The label is taken from the activity before it is recreated. If its text still changes
        // during the 3 idle seconds after recreate, the discarded activity's progress updates are
        // still running.
        TextView time = activity.findViewById(R.id.tvTimeStart);
        click(R.id.imgMenuPlayer);
        click(R.id.layoutNavSeting);
        activity = controller.recreate().get();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof SettingsFragment);
        // The settings page must stay on top after recreation, and the two back-stack entries from
        // the menu and settings clicks must survive with it.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        String shown = time.getText().toString();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void playbackRunsInTheForegroundAndItsNotificationOpensThePlayer() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        start();
        row(R.id.rvList, 0, false);
        // Host.service resolves the instance started by the row tap. Its shadow records the last
        // foreground notification and whether foreground was stopped.
        ShadowService service = shadowOf(Host.service(SongService.class));
        assertNotNull(service.getLastForegroundNotification());
        assertFalse(service.isForegroundStopped());
        tapNotification();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                activity.<SlidingUpPanelLayout>findViewById(R.id.slidingUpPanel).getPanelState());
    }
}
