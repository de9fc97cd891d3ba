/*
 * Lists recently played songs from MusicUtils.getRecentSongs, newest first.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;

import com.bs.mp3player.base.BaseFragment;

/**
 * Tab: recently played songs, newest first.
 */
public class RecentFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(MusicUtils.getRecentSongs(getActivity()));
    }
}
