package musicplayer.voice.sound.hdvoice.promusic;

import app.music.player.ui.fragment.PlayerPageFragment;

import com.bs.mp3player.service.SongService;

import org.junit.Test;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppCase {

    @Test
    public void startsWithTheTabsTheMiniBarAndTheNowPlayingPager() {
        start();
        assertNotNull(Host.service(SongService.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof PlayerPageFragment);
        assertEquals("Songs | Albums | Artists | Genres | Playlist | Folders | Recently", texts(find(R.id.tabStripMain)));
        assertTrue(find(R.id.layoutPlayMiniBar).isShown());
    }
}
