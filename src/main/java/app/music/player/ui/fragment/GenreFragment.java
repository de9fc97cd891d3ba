/*
 * Shows the song list carried inside the Genres object passed to newInstance, titled with its
 * name; no query runs, so the list is the one captured when the page was created.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Genres;

/**
 * Page: the songs of one genre or artist group.
 */
public class GenreFragment extends BaseFragment {

    public static GenreFragment newInstance(Genres genres) {
        return withArg(new GenreFragment(), genres);
    }

    @Override
    protected String getTitle() {
        return this.<Genres>getArg().getName();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(this.<Genres>getArg().getSongs());
    }

    public void refreshGenre() {
        refreshAll();
    }
}
