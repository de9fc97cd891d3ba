/*
 * Lists the songs that share the album id of SongService's current song, querying FileUtils each
 * time the adapter is created.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.SongService;

import java.util.ArrayList;

/**
 * Page: the songs of the current song's album (empty with no current song).
 */
public class AlbumDetailFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Read from the service's static field when the adapter is built, so the list reflects
        // whichever song was current then.
        Song song = SongService.currentSong;
        return songAdapter(song == null ? new ArrayList<>()
                : FileUtils.getSongsByAlbum(getActivity(), song.getAlbumId()));
    }

    public void refreshAlbum() {
        refreshAll();
    }
}
