/*
 * Checks favourites and playlists from the expanded now-playing panel: the heart button, the
 * add-to-playlist dialog with its create form, and the pages of the Playlist tab. playAndExpand
 * leaves Evening Song playing with the panel open. Results are read both from the views and from
 * the MusicUtils and FileUtils getters for stored favourites and playlists. Dialog rows list
 * Favorites first, then created playlists.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.FavoriteSongsFragment;
import app.music.player.ui.fragment.PlaylistFragment;
import app.music.player.ui.fragment.SongListFragment;
import app.music.player.util.FileUtils;

import com.bs.mp3player.bean.Playlist;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.service.SongService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends AppCase {

    private void playAndExpand() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        song("Morning Light", "Anna Bell", "First Album", "Rock", 65000, "Music/Rock");
        start();
        row(R.id.rvList, 0, false);
        click(R.id.layoutPlayMiniBar);
    }

    /**
     * Returns the resource id of the heart's drawable: ic_favorite_normal when the song is not a
     * favourite, ic_favorite_press when it is.
     */
    private int heart() {
        return shadowOf(((ImageView) find(R.id.imgFavoriteSlidePager)).getDrawable()).getCreatedFromResId();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills the create-playlist name field and presses OK. The dialog stays open when the name is
     * rejected.
     */
    private void okWith(String name) {
        ((EditText) find(R.id.edtPlaylist)).setText(name);
        click(R.id.tvPlaylistOk);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /**
     * Each list page used here keeps its items in a RecyclerView with id rvList.
     */
    private RecyclerView list(Fragment page) {
        return page.requireView().findViewById(R.id.rvList);
    }

    /**
     * Clicks the item at adapter position n, then calls frames() so the page it opens is in place
     * before the next check.
     */
    private void tap(RecyclerView list, int n) {
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        frames();
    }

    private Playlist playlist(String name) {
        for (Playlist p : FileUtils.getPlaylists(app)) if (p.getName().equals(name)) return p;
        return null;
    }

    @Test
    public void heartAddsThenRemovesTheFavouriteAndTellsTheEdgeService() {
        playAndExpand();
        List<Integer> codes = new ArrayList<>();
        // The callback records each message code. Both heart clicks are expected to send the same
        // code, 7.
        EdgeScreenService.messageHandler = new Handler(Looper.getMainLooper(), m -> codes.add(m.what));
        assertEquals(R.drawable.ic_favorite_normal, heart());
        click(R.id.imgFavoriteSlidePager);
        assertTrue(MusicUtils.isFavorite(app, SongService.currentSong));
        assertEquals(R.drawable.ic_favorite_press, heart());
        click(R.id.imgFavoriteSlidePager);
        assertFalse(MusicUtils.isFavorite(app, SongService.currentSong));
        assertEquals(R.drawable.ic_favorite_normal, heart());
        assertEquals(Arrays.asList(7, 7), codes);
    }

    @Test
    public void addToPlaylistDialogAddsOnceThenSaysTheSongIsThere() {
        playAndExpand();
        click(R.id.imgAddPlaylistSlidePager);
        assertEquals(Arrays.asList("Favorites"), rows(R.id.rvListPlaylistDialog));
        // Choosing Favorites, the only playlist at first, adds the song, closes the dialog and
        // turns the heart on. Choosing it again is refused with song_available_playlist.
        row(R.id.rvListPlaylistDialog, 0, false);
        assertEquals(app.getString(R.string.added_playlist), toast());
        assertNull(dialog());
        assertTrue(MusicUtils.isFavorite(app, SongService.currentSong));
        assertEquals(R.drawable.ic_favorite_press, heart());
        click(R.id.imgAddPlaylistSlidePager);
        row(R.id.rvListPlaylistDialog, 0, false);
        assertEquals(app.getString(R.string.song_available_playlist), toast());
    }

    @Test
    public void createPlaylistAddsThePlayingSongToTheNewPlaylist() {
        playAndExpand();
        click(R.id.imgAddPlaylistSlidePager);
        click(R.id.layoutCreatePlaylistDialog);
        // Creating Road also adds the playing song to it, and only to it: the playlist with id 0
        // stays empty.
        okWith("Road");
        assertNull(dialog());
        assertEquals(app.getString(R.string.added_playlist), toast());
        List<Song> road = FileUtils.getSongsInPlaylist(app, playlist("Road").getId());
        assertEquals(1, road.size());
        assertEquals(SongService.currentSong.getId(), road.get(0).getId());
        assertTrue(FileUtils.getSongsInPlaylist(app, 0).isEmpty());
    }

    @Test
    public void createPlaylistRejectsBlankTooLongAndExistingNames() {
        playAndExpand();
        click(R.id.imgAddPlaylistSlidePager);
        click(R.id.layoutCreatePlaylistDialog);
        // A name of only spaces counts as blank, 101 'a' characters are too long, and Favorites
        // already exists. None of these closes the dialog or adds a playlist.
        okWith("  ");
        assertEquals(app.getString(R.string.name_cannot_blank), toast());
        okWith(new String(new char[101]).replace('\0', 'a'));
        assertEquals(app.getString(R.string.file_name_too_long), toast());
        okWith("Favorites");
        assertEquals(app.getString(R.string.playlist_exits), toast());
        assertNotNull(dialog());
        assertEquals(1, FileUtils.getPlaylists(app).size());
    }

    @Test
    public void playlistsTabOpensPagesThatFollowAddsAndFavourites() {
        playAndExpand();
        click(R.id.imgAddPlaylistSlidePager);
        click(R.id.layoutCreatePlaylistDialog);
        okWith("Road");
        click(R.id.imgHideSlidePager);
        ((ViewPager) find(R.id.viewPagerMain)).setCurrentItem(4);
        frames();
        Fragment tab = null;
        // The playlist tab is a child fragment of the page in myLayout. The test reuses this
        // reference after back returns to that page.
        for (Fragment f : top().getChildFragmentManager().getFragments()) if (f instanceof PlaylistFragment) tab = f;
        assertEquals("Favorites | Road", texts(list(tab)));
        tap(list(tab), 0);
        assertTrue(top() instanceof FavoriteSongsFragment);
        assertEquals("", texts(list(top())));
        click(R.id.layoutPlayMiniBar);
        // Favouriting from the panel must show up in the open favourites page without reopening
        // it.
        click(R.id.imgFavoriteSlidePager);
        assertTrue(texts(list(top())).startsWith("Evening Song"));
        click(R.id.imgHideSlidePager);
        activity.onBackPressed();
        frames();
        tap(list(tab), 1);
        assertTrue(top() instanceof SongListFragment);
        assertTrue(texts(list(top())).startsWith("Evening Song"));
        click(R.id.layoutPlayMiniBar);
        click(R.id.imgNextSlidePager);
        click(R.id.imgAddPlaylistSlidePager);
        // Dialog row 1 is Road, after Favorites. Adding Morning Light to it must update the open
        // Road page.
        row(R.id.rvListPlaylistDialog, 1, false);
        assertTrue(texts(list(top())).contains("Morning Light"));
    }
}
