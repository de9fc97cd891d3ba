/*
 * Robolectric tests of the library tabs, the group pages they open, their option dialogs, the
 * recent tab and search. They use a small library of songs that pair up by artist, album, genre
 * and folder. Each test seeds songs, starts the activity and reads list rows, the queue from
 * MusicUtils.getPlaylistSongs and the static SongService fields. back also asserts that the player
 * page is showing again, so every page these tests open is expected to return there.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.ArtistFragment;
import app.music.player.ui.fragment.FolderFragment;
import app.music.player.ui.fragment.GenreFragment;
import app.music.player.ui.fragment.PlayerPageFragment;
import app.ui.holder.SearchFragment;

import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.SongService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppCase {

    /**
     * Two songs share an artist, album, genre and folder while the third stands apart, so each
     * group tab shows groups of 2 and 1; durations of 130000, 65000 and 200500 ms show as 2:10,
     * 1:05 and 3:20, the half second being dropped.
     */
    private void library() {
        song("Evening Song", "Bob Stone", "Second Album", "Jazz", 130000, "Music");
        song("Morning Light", "Anna Bell", "First Album", "Rock", 65000, "Music/Rock");
        song("Night Rain", "Bob Stone", "Second Album", "Jazz", 200500, "Music");
        start();
    }

    /**
     * Tab indexes used here: 0 songs, 1 albums, 2 artists, 3 genres, 5 folders, 6 recent.
     */
    private void tab(int n) {
        ((ViewPager) find(R.id.viewPagerMain)).setCurrentItem(n);
        frames();
    }

    /**
     * Throws NullPointerException when position n has no bound view holder, such as a row that is
     * not laid out.
     */
    private View item(int n) {
        return ((RecyclerView) find(R.id.rvList)).findViewHolderForAdapterPosition(n).itemView;
    }

    private void tap(View v, boolean hold) {
        if (hold) v.performLongClick(); else v.performClick();
        frames();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private void back() {
        activity.onBackPressed();
        frames();
        assertTrue(page() instanceof PlayerPageFragment);
    }

    private static String titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.getTitle());
        return String.join(", ", t);
    }

    private String queue() {
        return titles(MusicUtils.getPlaylistSongs(app));
    }

    /**
     * Tapping the second song must play it and make the whole song list, in list order, the queue.
     */
    @Test
    public void songsTabListsEverySongAndATapPlaysItWithTheListAsQueue() {
        library();
        tab(0);
        assertEquals(Arrays.asList("Evening Song | Bob Stone | 2:10", "Morning Light | Anna Bell | 1:05",
                "Night Rain | Bob Stone | 3:20"), rows(R.id.rvList));
        tap(item(1), false);
        assertEquals("Morning Light", SongService.currentSong.getTitle());
        assertTrue(SongService.isPlaying);
        assertEquals("Evening Song, Morning Light, Night Rain", queue());
    }

    /**
     * The album page lists only that album's songs. From the more menu, shuffle queues just those
     * songs and plays the first one queued, play next inserts after the current song, and add to
     * queue appends.
     */
    @Test
    public void albumsTabOpensTheAlbumPageAndItsOptionsActOnTheAlbumSongs() {
        library();
        tab(1);
        assertEquals(Arrays.asList("First Album | Anna Bell album, 1 songs", "Second Album | Bob Stone album, 2 songs"),
                rows(R.id.rvList));
        tap(item(1), false);
        assertTrue(page() instanceof ArtistFragment);
        assertEquals("Second Album\nBob Stone album, 2 songs", texts(find(R.id.tvListTitle)));
        assertEquals(Arrays.asList("Evening Song | Bob Stone | 2:10", "Night Rain | Bob Stone | 3:20"), rows(R.id.rvList));
        back();

        tap(item(1).findViewById(R.id.imgMoreAdapter), false);
        assertEquals("Second Album | Bob Stone album, 2 songs | Shuffle | Play next | Add to queue",
                texts(dialog().getWindow().getDecorView()));
        click(R.id.layoutShuffleFolderMore);
        assertNull(dialog());
        // Shuffle order is not fixed, so the test checks which songs are queued and that the
        // current song is the first in the queue.
        List<Song> q = MusicUtils.getPlaylistSongs(app);
        assertEquals(2, q.size());
        assertTrue(queue().contains("Evening Song") && queue().contains("Night Rain"));
        assertEquals(q.get(0).getId(), SongService.currentSong.getId());
        assertTrue(SongService.isPlaying);

        tap(item(0).findViewById(R.id.imgMoreAdapter), false);
        click(R.id.layoutPlayNextFolderMore);
        // Play next is expected right after the current song q.get(0): with q = [Night Rain,
        // Evening Song] the queue becomes Night Rain, Morning Light, Evening Song.
        String next = q.get(0).getTitle() + ", Morning Light, " + q.get(1).getTitle();
        assertEquals(next, queue());
        tap(item(0).findViewById(R.id.imgMoreAdapter), false);
        click(R.id.layoutQueueFolderMore);
        // Add to queue appends the first album's only song at the end, so that song now appears
        // twice.
        assertEquals(next + ", Morning Light", queue());
    }

    /**
     * The Jazz genre's count of 2 and its two-song queue show that its non-music member is left
     * out; an artist row opens a GenreFragment page, and a long press on a genre opens the options
     * dialog.
     */
    @Test
    public void artistsAndGenresTabsOpenTheGroupPageAndALongPressOffersTheOptions() {
        // a ringtone in the Jazz genre, which no list shows
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, "Jazz");
        // The genre is inserted first because its id is needed for the members URI that links the
        // ringtone to it.
        long jazz = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
        values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Ring");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        long ring = ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        values = new ContentValues();
        values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, ring);
        resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", jazz), values);
        library();
        tab(2);
        assertEquals(Arrays.asList("Anna Bell", "Bob Stone"), rows(R.id.rvList));
        tap(item(1), false);
        assertTrue(page() instanceof GenreFragment);
        assertEquals(Arrays.asList("Evening Song | Bob Stone | 2:10", "Night Rain | Bob Stone | 3:20"), rows(R.id.rvList));
        back();

        tab(3);
        assertEquals(Arrays.asList("Jazz", "Rock"), rows(R.id.rvList));
        tap(item(0), true);
        assertEquals("Jazz | 2 songs | Shuffle | Play next | Add to queue", texts(dialog().getWindow().getDecorView()));
        click(R.id.layoutQueueFolderMore);
        assertEquals("Evening Song, Night Rain", queue());
    }

    /**
     * Folders are not merged with their subfolders: Rock holds only its own song, and shuffle on
     * Music queues just its two direct songs.
     */
    @Test
    public void foldersTabOpensTheFolderPageAndItsMoreButtonOffersTheOptions() {
        library();
        tab(5);
        assertEquals(Arrays.asList("Music | /sdcard/Music", "Rock | /sdcard/Music/Rock"), rows(R.id.rvList));
        tap(item(1), false);
        assertTrue(page() instanceof FolderFragment);
        assertEquals(Arrays.asList("Morning Light | Anna Bell | 1:05"), rows(R.id.rvList));
        back();

        tap(item(0).findViewById(R.id.imgMoreAdapter), false);
        click(R.id.layoutShuffleFolderMore);
        assertEquals(2, MusicUtils.getPlaylistSongs(app).size());
        assertTrue(queue().contains("Evening Song") && queue().contains("Night Rain"));
        assertTrue(SongService.isPlaying);
    }

    /**
     * On the albums, genres and folders tabs, a click and a long click on the first row right
     * after notifyDataSetChanged, before the list is laid out again, must open no page and show no
     * dialog.
     */
    @Test
    public void aRowTouchedWhileItsListIsRebuiltIsIgnored() {
        library();
        for (int t : new int[]{1, 3, 5}) {
            tab(t);
            RecyclerView list = find(R.id.rvList);
            list.getAdapter().notifyDataSetChanged();
            list.getChildAt(0).performClick();
            list.getChildAt(0).performLongClick();
            frames();
            assertTrue(page() instanceof PlayerPageFragment);
            assertNull(dialog());
        }
    }

    /**
     * Forty songs named Song 10 to Song 49 put Song 45 at adapter position 35; after playing it,
     * the holder at 35 must still be bound, so the list has not jumped back to the top.
     */
    @Test
    public void aListKeepsItsScrollPositionWhenTheSongChanges() {
        for (int i = 10; i < 50; i++) song("Song " + i, "Bob Stone", "Second Album", null, 1000, "Music");
        start();
        row(R.id.rvList, 35, false);
        assertEquals("Song 45", SongService.currentSong.getTitle());
        assertNotNull(((RecyclerView) find(R.id.rvList)).findViewHolderForAdapterPosition(35));
    }

    /**
     * Plays Night Rain and then Evening Song; the recent tab lists the last one played first and
     * leaves out the song never played.
     */
    @Test
    public void recentTabListsThePlayedSongsNewestFirst() {
        library();
        tap(item(2), false);
        tap(item(0), false);
        tab(6);
        assertEquals(Arrays.asList("Evening Song | Bob Stone | 2:10", "Night Rain | Bob Stone | 3:20"), rows(R.id.rvList));
    }

    /**
     * Searching for rain must find Night Rain by title despite the case difference, and a tap
     * plays it; a query with no match leaves the list empty, and back returns to the player page.
     */
    @Test
    public void searchFiltersByTitleAndATapPlaysTheResultOrShowsNothing() {
        library();
        click(R.id.imgSearchPlayer);
        assertTrue(page() instanceof SearchFragment);
        ((EditText) find(R.id.edtSearch)).setText("rain");
        frames();
        assertEquals(Arrays.asList("Night Rain | Bob Stone"), rows(R.id.rvSearch));
        tap(((RecyclerView) find(R.id.rvSearch)).getChildAt(0), false);
        assertEquals("Night Rain", SongService.currentSong.getTitle());
        assertTrue(SongService.isPlaying);
        ((EditText) find(R.id.edtSearch)).setText("zzz");
        frames();
        assertEquals(0, ((RecyclerView) find(R.id.rvSearch)).getChildCount());
        back();
    }
}
