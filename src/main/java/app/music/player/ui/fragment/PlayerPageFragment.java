/*
 * Builds the home screen: header buttons that open the drawer or the search page, a ViewPager of
 * list tabs from MainTabAdapter, and a hand-built strip of tab titles kept in step with the pager.
 * Playback and refresh calls arriving here are forwarded to each BaseFragment child that is
 * currently added, gathered by tabs(). If media cannot be read, the storage permission is
 * requested, and once access is available every tab is refreshed.
 */
package app.music.player.ui.fragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.music.player.util.FileUtils;
import app.ui.adapter.MainTabAdapter;
import app.ui.holder.SearchFragment;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Home page: a header with the menu and search buttons over the seven list tabs, to which it
 * passes the activity's refresh calls.
 */
public class PlayerPageFragment extends Fragment {

    public PlayerPageFragment() {
        super(R.layout.fragment_player_page);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) requireActivity();
        view.findViewById(R.id.imgMenuPlayer).setOnClickListener(v -> activity.openNavigationDrawer());
        view.findViewById(R.id.imgSearchPlayer).setOnClickListener(
                v -> activity.replaceFragmentLockMenu(R.id.myLayout, new SearchFragment()));
        // If MainTabAdapter gains tabs, the offscreen limit set below must rise to its page count
        // minus one.
        ViewPager viewPager = view.findViewById(R.id.viewPagerMain);
        // All seven tabs stay created, so each refresh reaches every one.
        viewPager.setOffscreenPageLimit(6);
        // The child fragment manager owns the tab fragments, which is why tabs() searches it.
        MainTabAdapter adapter = new MainTabAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(adapter);
        // All seven titles show at once; a tap turns to that tab, and the current one is white.
        LinearLayout tabStrip = view.findViewById(R.id.tabStripMain);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener captures its own page index.
            final int page = i;
            TextView title = new TextView(activity);
            // Width 0 with weight 1 shares the strip's width equally among the titles.
            title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            title.setText(adapter.getPageTitle(i));
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            // Size in sp; with one line and an end ellipsis, long titles are cut to fit their
            // equal widths.
            title.setTextSize(11);
            title.setGravity(Gravity.CENTER);
            // Padding values are in pixels.
            title.setPadding(0, 16, 0, 16);
            title.setOnClickListener(v -> viewPager.setCurrentItem(page));
            tabStrip.addView(title);
        }
        ViewPager.OnPageChangeListener highlight = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.LTGRAY);
                }
            }
        };
        viewPager.addOnPageChangeListener(highlight);
        // ViewPager does not report the initial page to the listener, so it is called once here to
        // colour the titles from the start.
        highlight.onPageSelected(viewPager.getCurrentItem());
        applyTheme();
        if (!FileUtils.canReadMedia(activity)) {
            // The answer arrives in onRequestPermissionsResult below.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Once the storage permission is granted the tabs load; a refusal leaves them empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks access rather than reading grantResults, so the decision rests on the current
        // permission state.
        if (FileUtils.canReadMedia(requireContext())) {
            refreshAll();
        }
    }

    public void showPlayingState() {
        for (BaseFragment tab : tabs()) {
            tab.showPlayingState();
        }
    }

    public void showPausedState() {
        for (BaseFragment tab : tabs()) {
            tab.showPausedState();
        }
    }

    public void refreshVisualizer() {
        for (BaseFragment tab : tabs()) {
            tab.refreshVisualizer();
        }
    }

    public void refreshControls() {
        // refreshControls, refreshEqualizer and refreshFavoriteIcon all perform a full refresh of
        // every tab.
        refreshAll();
    }

    public void refreshEqualizer() {
        refreshAll();
    }

    public void refreshFavoriteIcon() {
        refreshAll();
    }

    public void refreshAll() {
        for (BaseFragment tab : tabs()) {
            tab.refreshAll();
        }
    }

    public void applyTheme() {
        View view = getView();
        if (view != null) {
            int color = BaseFragment.themeColor(requireContext());
            view.findViewById(R.id.layoutHeaderPlayer).setBackgroundColor(color);
            view.findViewById(R.id.tabStripMain).setBackgroundColor(color);
        }
    }

    private List<BaseFragment> tabs() {
        List<BaseFragment> tabs = new ArrayList<>();
        // getChildFragmentManager throws before the fragment is attached, so an empty list is
        // returned and the forwarding methods do nothing.
        if (isAdded()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                // Only BaseFragment children that are still added are included; other child
                // fragment types are skipped.
                if (fragment instanceof BaseFragment && fragment.isAdded()) {
                    tabs.add((BaseFragment) fragment);
                }
            }
        }
        return tabs;
    }
}
