/*
 * Shows the play queue from MusicUtils in the rvQueue list, with the current song's title and
 * repeat and shuffle toggles. Views are looked up in onViewCreated before the base setup runs.
 * refreshAll redraws the list, title and both icons together, and each update method does nothing
 * while its view is still null.
 */
package app.music.player.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.SongService;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Queue overlay: the current title, repeat and shuffle buttons, and the queue.
 */
public class QueueFragment extends BaseFragment {

    /**
     * These stay null until onViewCreated, which is why every update method checks them.
     */
    private TextView tvTitle;
    private ImageView imgRepeat;
    private ImageView imgShuffle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected int getListId() {
        return R.id.rvQueue;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(MusicUtils.getPlaylistSongs(getActivity()));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        tvTitle = view.findViewById(R.id.tvQueueTitle);
        imgRepeat = view.findViewById(R.id.imgQueueRepeat);
        imgShuffle = view.findViewById(R.id.imgQueueShuffle);
        // The toggles notify the handlers; MainActivity then calls updateRepeatIcon / updateShuffleIcon.
        imgRepeat.setOnClickListener(v -> MusicUtils.toggleRepeat(requireContext()));
        imgShuffle.setOnClickListener(v -> MusicUtils.toggleShuffle(requireContext()));
        // The fields are assigned before the base class's onViewCreated runs, so they are already
        // set for anything it calls.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refreshAll() {
        // super.refreshAll covers the list; the calls after it update the views this class adds.
        super.refreshAll();
        refreshSongInfo();
        updateRepeatIcon();
        updateShuffleIcon();
    }

    public void refreshQueue() {
        refreshAll();
    }

    public void refreshSongInfo() {
        Song song = SongService.currentSong;
        if (tvTitle != null) {
            tvTitle.setText(song == null ? "" : song.getTitle());
        }
    }

    public void updateRepeatIcon() {
        if (imgRepeat != null) {
            int mode = MusicUtils.getRepeatMode(requireContext());
            // Mode values follow MusicUtils' cycle: 1 shows repeat-one, 2 shows repeat-all, and 0
            // or any other value shows repeat-none.
            imgRepeat.setImageResource(mode == 1 ? R.drawable.ic_repeat_one
                    : mode == 2 ? R.drawable.ic_repeat_all : R.drawable.ic_repeat_none);
        }
    }

    public void updateShuffleIcon() {
        if (imgShuffle != null) {
            Context context = requireContext();
            // SRC_IN recolours the icon's opaque pixels: the theme colour while shuffle is on,
            // dark gray while it is off.
            imgShuffle.setColorFilter(MusicUtils.isShuffleOn(context) ? themeColor(context)
                    : ContextCompat.getColor(context, R.color.colorGrayDark), PorterDuff.Mode.SRC_IN);
        }
    }
}
