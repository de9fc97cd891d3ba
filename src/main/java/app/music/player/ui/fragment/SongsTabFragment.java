/*
 * Supplies BaseFragment's list with a song adapter over the queue, as returned by
 * MusicUtils.getPlaylistSongs for the hosting activity.
 */
package app.music.player.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;

import com.bs.mp3player.base.BaseFragment;

/**
 * Now-playing pager page 0: the queue.
 */
public class SongsTabFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(MusicUtils.getPlaylistSongs(getActivity()));
    }
}
