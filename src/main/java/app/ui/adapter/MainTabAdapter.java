/*
 * Supplies the main pager's seven pages: getCount follows the length of the titles array, and
 * getItem builds a new fragment per position through a switch. Position 0 builds SongFragment and
 * 6 builds RecentFragment. getPageTitle returns the title at the same index, so the titles array
 * and the switch cases must stay in the same order.
 */
package app.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.music.player.ui.fragment.AlbumFragment;
import app.music.player.ui.fragment.ArtistListFragment;
import app.music.player.ui.fragment.EqualizerPageFragment;
import app.music.player.ui.fragment.FolderListFragment;
import app.music.player.ui.fragment.PlaylistFragment;
import app.music.player.ui.fragment.RecentFragment;
import app.music.player.ui.fragment.SongFragment;

import com.bs.mp3player.base.BaseFragment;

import musicplayer.voice.sound.hdvoice.promusic.R;

public class MainTabAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public MainTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The array's length sets getCount, so adding a title without a matching case in getItem
        // would hand the pager a null fragment.
        titles = new String[]{context.getString(R.string.songs),
                context.getString(R.string.albums), context.getString(R.string.artists),
                context.getString(R.string.genres), context.getString(R.string.playlist),
                context.getString(R.string.folders), context.getString(R.string.recently)};
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // FragmentPagerAdapter calls this only when the fragment for a position is not already in
        // the fragment manager.
        switch (position) {
            case 0:
                fragment = new SongFragment();
                break;
            case 1:
                fragment = new AlbumFragment();
                break;
            case 2:
                fragment = new ArtistListFragment();
                break;
            case 3:
                fragment = new EqualizerPageFragment();
                break;
            case 4:
                fragment = new PlaylistFragment();
                break;
            case 5:
                fragment = new FolderListFragment();
                break;
            case 6:
                fragment = new RecentFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
