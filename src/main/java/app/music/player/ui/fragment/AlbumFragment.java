/*
 * Lists the albums returned by FileUtils.getAlbums through a SongAdapter.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;
import app.ui.adapter.SongAdapter;

import com.bs.mp3player.base.BaseFragment;

/**
 * Tab: albums.
 */
public class AlbumFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new SongAdapter(getActivity(), FileUtils.getAlbums(getActivity()));
    }
}
