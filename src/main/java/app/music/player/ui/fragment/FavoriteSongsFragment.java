/*
 * Shows the songs of the favourites playlist, fixed by PlaylistManager.FAVORITES_ID, under the
 * localized favourites title, reading them from FileUtils whenever the adapter is created.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.media.player.data.PlaylistManager;
import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Page: the favourite songs.
 */
public class FavoriteSongsFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.favorites);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(FileUtils.getSongsInPlaylist(getActivity(), PlaylistManager.FAVORITES_ID));
    }

    public void refreshFavorites() {
        refreshAll();
    }
}
