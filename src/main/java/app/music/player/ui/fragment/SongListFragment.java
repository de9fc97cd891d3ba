/*
 * Shows the songs stored in one playlist, looked up by the id of the Playlist passed to
 * newInstance and titled with its name. refreshSongList and refreshSongs both forward to the
 * inherited refreshAll.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Playlist;

/**
 * Page: the songs of one playlist.
 */
public class SongListFragment extends BaseFragment {

    public static SongListFragment newInstance(Playlist playlist) {
        return withArg(new SongListFragment(), playlist);
    }

    @Override
    protected String getTitle() {
        return this.<Playlist>getArg().getName();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Queried by id whenever the adapter is created, so the page reflects the playlist's
        // contents at that time.
        return songAdapter(FileUtils.getSongsInPlaylist(getActivity(), this.<Playlist>getArg().getId()));
    }

    public void refreshSongList() {
        refreshAll();
    }

    public void refreshSongs() {
        refreshAll();
    }
}
