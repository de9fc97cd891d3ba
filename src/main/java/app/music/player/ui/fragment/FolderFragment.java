/*
 * Shows the songs under the Folder passed to newInstance, titled with its name; the folder is
 * stored with the inherited withArg and read back with getArg each time.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Folder;

/**
 * Page: the songs in one folder.
 */
public class FolderFragment extends BaseFragment {

    public static FolderFragment newInstance(Folder folder) {
        return withArg(new FolderFragment(), folder);
    }

    @Override
    protected String getTitle() {
        return this.<Folder>getArg().getName();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Songs are looked up by the folder's path, not its name.
        return songAdapter(FileUtils.getSongsInFolder(getActivity(), this.<Folder>getArg().getPath()));
    }

    public void refreshFolder() {
        refreshAll();
    }
}
