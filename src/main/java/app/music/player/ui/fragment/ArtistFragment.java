/*
 * Lists the songs of the album whose id newInstance stores in the argument bundle, under a
 * two-line title made from the stored title and subtitle.
 */
package app.music.player.ui.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;

import com.bs.mp3player.base.BaseFragment;

/**
 * Page: an album's songs under its title and subtitle.
 */
public class ArtistFragment extends BaseFragment {

    /**
     * Values kept in the arguments bundle are restored when the system recreates the fragment.
     */
    public static ArtistFragment newInstance(String title, String subtitle, long albumId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putLong("albumId", albumId);
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        // requireArguments throws if no arguments were set; a missing title or subtitle appears as
        // the text null.
        return requireArguments().getString("title") + "\n" + requireArguments().getString("subtitle");
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return songAdapter(FileUtils.getSongsByAlbum(getActivity(), requireArguments().getLong("albumId")));
    }

    public void refreshArtist() {
        refreshAll();
    }
}
