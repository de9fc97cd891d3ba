package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;
import app.ui.adapter.FolderAdapter;
import app.ui.adapter.GenreAdapter;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Genres;

import java.util.ArrayList;

/**
 * Tab: song folders; the more button opens the genre rows' shuffle / play next / add to queue
 * dialog on the folder's songs.
 */
public class FolderListFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new FolderAdapter(getActivity(), FileUtils.getFolders(getActivity()))
                .setOnFolderClickListener(folder -> new GenreAdapter(getActivity(), new ArrayList<>())
                        .showGenreMenu(new Genres(folder.getName(),
                                FileUtils.getSongsInFolder(getActivity(), folder.getPath()))));
    }
}
