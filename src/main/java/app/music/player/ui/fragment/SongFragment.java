/*
 * Lists every song from FileUtils.getAllSongs, the same source getRecentSongs matches stored ids
 * against.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;

/**
 * Tab: all songs.
 */
public class SongFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(FileUtils.getAllSongs(getActivity()));
    }
}
