/*
 * Shows the title, artist, formatted length and path of the song in SongService.currentSong, and
 * colours the title with the theme colour from BaseFragment. onViewCreated fills and themes the
 * view once. refreshContent and applyTheme are public so a holder can run them again when the song
 * or theme changes. Both do nothing while the fragment has no view.
 */
package app.music.player.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.music.player.util.TimeFormatter;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.SongService;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Now-playing pager page 2: the current song's title, artist, length and path.
 */
public class SongTabFragment extends Fragment {

    public SongTabFragment() {
        // Handing the layout to the Fragment constructor lets the default onCreateView inflate it,
        // so no override is needed.
        super(R.layout.fragment_song_tab);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        refreshContent();
        applyTheme();
    }

    public void refreshContent() {
        View view = getView();
        // getView is null before onViewCreated and after the view is destroyed, so outside calls
        // made at those times are ignored.
        if (view == null) {
            return;
        }
        // A null current song blanks all four fields instead of leaving the previous song's text
        // on screen.
        Song song = SongService.currentSong;
        ((TextView) view.findViewById(R.id.tvSongTabTitle)).setText(song == null ? "" : song.getTitle());
        ((TextView) view.findViewById(R.id.tvSongTabArtist)).setText(song == null ? "" : song.getArtist());
        ((TextView) view.findViewById(R.id.tvSongTabDuration))
                .setText(song == null ? "" : TimeFormatter.format(song.getDuration()));
        ((TextView) view.findViewById(R.id.tvSongTabPath)).setText(song == null ? "" : song.getPath());
    }

    public void applyTheme() {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.tvSongTabTitle))
                    .setTextColor(BaseFragment.themeColor(requireContext()));
        }
    }
}
