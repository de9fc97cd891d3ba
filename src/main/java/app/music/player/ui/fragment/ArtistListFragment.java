package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;
import app.ui.adapter.GenreAdapter;

import com.bs.mp3player.base.BaseFragment;

/**
 * Tab: artists, each shown as a group of songs.
 */
public class ArtistListFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new GenreAdapter(getActivity(), FileUtils.getArtists(getActivity()));
    }
}
