/*
 * Lists the stored playlists through PlaylistPickerAdapter and, on a pick, has MainActivity
 * replace the content area with that playlist's page. The favourites playlist opens
 * FavoriteSongsFragment; any other id opens SongListFragment with the Playlist as its argument.
 */
package app.music.player.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.media.player.data.PlaylistManager;
import app.music.player.util.FileUtils;
import app.ui.adapter.PlaylistPickerAdapter;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Playlist;
import com.bs.mp3player.ui.activity.MainActivity;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Tab: playlists; a tap opens the favourites page or the playlist's song page.
 */
public class PlaylistFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new PlaylistPickerAdapter(getActivity(), FileUtils.getPlaylists(getActivity()), -123)
                .setOnPickListener(new PlaylistPickerAdapter.OnPickListener() {
                    @Override
                    public void onPlaylistPicked(Playlist playlist) {
                        // Compared by id, so favourites are recognized even if their stored name
                        // differs from the current string resource.
                        Fragment page = playlist.getId() == PlaylistManager.FAVORITES_ID
                                ? new FavoriteSongsFragment() : SongListFragment.newInstance(playlist);
                        ((MainActivity) requireActivity()).replaceFragmentLockMenu(R.id.myLayout, page);
                    }

                    @Override
                    public void onNewPlaylistClick() {
                    }
                });
    }

    public void refreshPlaylistItems() {
        refreshAll();
    }

    public void refreshPlaylist() {
        refreshAll();
    }
}
