/*
 * Lists the genres from FileUtils.getGenres through a GenreAdapter; refreshEqualizer only forwards
 * to the inherited refreshAll.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;
import app.ui.adapter.GenreAdapter;

import com.bs.mp3player.base.BaseFragment;

/**
 * Tab titled "genres": the genres.
 */
public class EqualizerPageFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new GenreAdapter(getActivity(), FileUtils.getGenres(getActivity()));
    }

    public void refreshEqualizer() {
        refreshAll();
    }
}
