/*
 * Shows the current song's album art, loaded with Glide, on a background in the theme colour.
 * refreshContent and applyTheme both return without effect until the view exists, so the host can
 * call them at any time; onViewCreated runs each once.
 */
package app.music.player.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.SongService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Now-playing pager page 1: the current song's art.
 */
public class AlbumTabFragment extends Fragment {

    /**
     * Passing the layout to Fragment's constructor lets it inflate the view without an
     * onCreateView override.
     */
    public AlbumTabFragment() {
        super(R.layout.fragment_album_tab);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        refreshContent();
        applyTheme();
    }

    public void refreshContent() {
        View view = getView();
        if (view == null) {
            return;
        }
        Song song = SongService.currentSong;
        // No song: a null model, so Glide shows the placeholder.
        Object art = song == null ? null : song.getAlbumId() == 0
                ? FileUtils.getAlbumArtFile(song.getPath()) : FileUtils.getAlbumArt(song.getAlbumId());
        // When the album id is 0 the art model is a file taken from the song's path, otherwise the
        // album's art; the result is centre-cropped into imgAlbumTab.
        Glide.with(this).load(art)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_art_album_default))
                .into((ImageView) view.findViewById(R.id.imgAlbumTab));
    }

    public void applyTheme() {
        View view = getView();
        // The colour is set on the image view's parent container, not on the image.
        if (view != null) {
            ((View) view.findViewById(R.id.imgAlbumTab).getParent())
                    .setBackgroundColor(BaseFragment.themeColor(requireContext()));
        }
    }
}
