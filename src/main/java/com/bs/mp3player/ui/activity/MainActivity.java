/*
 * Runs the player's one screen: a main page container with its own back stack, a sliding-up
 * now-playing panel with a three-page pager and transport controls, a mini bar shown while that
 * panel is collapsed, and a side drawer menu. Playback state is read from SongService's static
 * fields, and requests go back to the service through startService with an action string. Other
 * code reaches the activity through the static mainHandler, whose message codes map to refresh
 * methods that push new state into the bars and into every attached fragment of the matching
 * types. A Handler loop reposts a runnable every 100 ms to move the time labels and progress bars.
 * The drawer lock follows the panel and the page stack: expanding the panel locks it, collapsing
 * restores menuLockedByPanel, and drawer pages set or clear that flag.
 */
package com.bs.mp3player.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.media.player.data.PlaylistManager;
import app.ui.holder.SearchFragment;
import app.music.player.helper.MusicUtils;
import app.ui.adapter.PlaylistPickerAdapter;
import app.music.player.ui.fragment.AlbumDetailFragment;
import app.music.player.ui.fragment.AlbumTabFragment;
import app.music.player.ui.fragment.ArtistFragment;
import app.music.player.ui.fragment.EqualizerPageFragment;
import app.music.player.ui.fragment.FavoriteSongsFragment;
import app.music.player.ui.fragment.FolderFragment;
import app.music.player.ui.fragment.GenreFragment;
import app.music.player.ui.fragment.NowPlayingFragment;
import app.music.player.ui.fragment.PlayerPageFragment;
import app.music.player.ui.fragment.PlaylistDetailFragment;
import app.music.player.ui.fragment.PlaylistFragment;
import app.music.player.ui.fragment.QueueFragment;
import app.music.player.ui.fragment.SettingsFragment;
import app.music.player.ui.fragment.SongListFragment;
import app.music.player.ui.fragment.SongTabFragment;
import app.music.player.ui.fragment.SongsTabFragment;
import app.music.player.ui.fragment.ThemeSettingsFragment;
import app.music.player.util.AppUtils;
import app.music.player.util.DebugLog;
import app.music.player.util.FileUtils;
import app.music.player.util.KeyboardUtils;
import app.music.player.util.PrefUtils;
import app.music.player.util.TimeFormatter;
import app.music.player.util.ToastUtils;
import app.music.player.util.ViewUtils;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import com.bs.mp3player.bean.Playlist;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.bean.ThemeInfo;
import com.bs.mp3player.equalizer.EqualizerFragment;
import com.bs.mp3player.receiver.AlarmReceiver;
import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.view.MySlidingUpPanelLayout;
import com.bsoft.core.f0;
import com.bsoft.core.t;
import com.bsoft.core.u;
import com.bsoft.core.x;
import com.bsoft.core.y;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Listens to its own clicks and to the sliding panel's slide events; initViews and
 * initProgressControls register it on each control.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Message codes for mainHandler; each value is one case of the switch built in
     * createMessageHandler, and a code with no case there is dropped without effect. They are
     * public so code outside this class can post them.
     */
    public static final int MSG_UPDATE_PLAYER_UI = 1;
    public static final int MSG_PLAYING = 2;
    public static final int MSG_PAUSED = 3;
    public static final int MSG_UPDATE_REPEAT = 4;
    public static final int MSG_UPDATE_SHUFFLE = 5;
    public static final int MSG_UPDATE_SONG_INFO = 6;
    public static final int MSG_UPDATE_FAVORITE_LIST = 7;
    public static final int MSG_UPDATE_FAVORITE_ICON = 8;
    public static final int MSG_UPDATE_PLAYLIST = 9;
    public static final int MSG_EXPAND_PANEL = 11;
    public static final int MSG_UPDATE_VISUALIZER = 12;
    public static final int MSG_UPDATE_FRAGMENTS = 13;
    public static final int MSG_UPDATE_ALARM_ICON = 14;
    public static final int MSG_UPDATE_EQUALIZER = 15;
    public static final int MSG_UPDATE_AD = 16;
    public static final int MSG_STOP_PROGRESS = 17;
    public static final int MSG_UPDATE_THEME = 18;
    public static boolean appStarted = true;
    /**
     * Bundle key under which onSaveInstanceState records whether the drawer menu was open, read
     * back in initViews to reopen it.
     */
    private static final String statusNavigationKey = "SAVE_STATUS_NAVIGATION";
    /**
     * Static so that code holding no reference to this activity can post updates. It is null until
     * createMessageHandler runs at the end of onCreate and again after onDestroy, so every sender
     * must check for null first, as addSongToPlaylist does.
     */
    public static Handler mainHandler;
    /**
     * Side menu built in initViews; its lock state changes whenever the panel expands or collapses
     * and whenever a drawer page is pushed or popped.
     */
    private SlidingRootNav navigationDrawer;
    private View navigationDrawerParent;
    /**
     * Now-playing panel; its slide offset drives the cross-fade in onPanelSlide, and whether it is
     * COLLAPSED decides what back and the hide button do.
     */
    private MySlidingUpPanelLayout slidingPanel;
    private View slidePagerLayout;
    private View bottomSlidePagerLayout;
    private CirclePageIndicator circlePageIndicator;
    private ViewPager viewPagerSliding;
    /**
     * Adapter for viewPagerSliding; it hands out the three pages that getPagerFragment later finds
     * by tag.
     */
    private SlidingPagerAdapter pagerAdapter;

    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    /**
     * Progress loop created in initProgressControls; while it runs it reposts itself on handler
     * every 100 ms.
     */
    private Runnable progressRunnable;
    private SeekBar seekBarSlidePager;
    private ImageView imgAlarmSlidePager;
    private ImageView imgRepeatSlidePager;
    private ImageView imgShuffleSlidePager;
    private ImageView imgFavoriteSlidePager;
    private ImageView imgPlaySlidePager;
    private ImageView imgPlayMinibar;
    private ProgressBar progressMinibar;
    /**
     * Last alarm dialog shown, kept so MSG_UPDATE_ALARM_ICON can dismiss it if it is still on
     * screen.
     */
    private Dialog alarmDialog;

    private TextView tvTitleSongSlidePager;
    private TextView tvArtistSlidePager;
    private View miniBarLayout;
    private TextView tvTitleSongMinibar;
    private TextView tvArtistMinibar;
    private ImageView imgSongMinibar;

    /**
     * Built in initViews; onBackPressed shows the interstitial when its b() call returns true.
     */
    private x nativeAd;
    /**
     * Null until setupInterstitialAd runs from initViews; showInterstitialAd checks for that.
     */
    private u interstitialAd = null;

    /**
     * Whether the drawer stays locked after the panel collapses. replaceFragmentLockMenu sets it
     * when a drawer page is pushed, popFragmentUnlockMenu clears it, and the collapse paths in
     * onBackPressed and onClick pass it to setMenuLocked.
     */
    private boolean menuLockedByPanel = false;
    /**
     * Created on the thread that builds the activity, the main thread, so the progress runnable it
     * posts can change views.
     */
    private Handler handler = new Handler();
    /**
     * False until onCreate has finished, so the onNewIntent call made inside onCreate can tell a
     * cold start from a later intent.
     */
    private boolean activityCreated = false;
    /**
     * Minutes chosen on the alarm dialog's seek bar, never below 1 once onProgressChanged has run;
     * onStopTrackingTouch schedules and stores this value.
     */
    private int alarmMinutes = 0;

    /**
     * Fixed three-page adapter for the now-playing pager. getItem builds the page for a position and
     * getCount reports the page count.
     */
    private class SlidingPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        SlidingPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 2 map to the songs, album and song tab pages. refreshAllFragments and
         * applyTheme cast the fragments at positions 1 and 2 to AlbumTabFragment and
         * SongTabFragment, so reordering these cases would break those casts. Any other position
         * returns null.
         */
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SongsTabFragment();

                case 1:
                    return new AlbumTabFragment();

                case 2:
                    return new SongTabFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem above.
            return 3;
        }
    }


    /**
     * Back is resolved in a fixed order: first an overlay page in fragmentEqualizer, then a panel
     * that is not collapsed, then the page in myLayout, then the drawer. Pages are popped by their
     * class name, and drawer pages also unlock the drawer. Some pops show the interstitial always
     * and some only when the current millisecond count is even, about half the time: a time ending
     * in 4 shows it, one ending in 7 does not. Any exception in the chain falls back to the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            androidx.fragment.app.Fragment equalizerFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentEqualizer);
            if (equalizerFragment instanceof EqualizerFragment) {
                popFragment(equalizerFragment);
                showInterstitialAd();
            } else if (equalizerFragment instanceof QueueFragment) {
                popFragment(equalizerFragment);
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
            } else if (equalizerFragment instanceof NowPlayingFragment) {
                popFragment(equalizerFragment);
                showInterstitialAd();
            } else if (slidingPanel != null && slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                if (navigationDrawer != null) {
                    navigationDrawer.setMenuLocked(menuLockedByPanel);
                }
            } else {
                androidx.fragment.app.Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.myLayout);
                // The player page sits at the bottom of the back stack and is never popped here;
                // back only closes an open drawer, otherwise shows the interstitial when
                // nativeAd.b() returns true. No super call is made on this path.
                if (mainFragment instanceof PlayerPageFragment) {
                    if (navigationDrawer != null && navigationDrawer.isMenuOpened()) {
                        navigationDrawer.closeMenu();
                    } else {
                        if (nativeAd.b()) {
                            showInterstitialAd();
                        }
                    }
                } else if (mainFragment instanceof SettingsFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    showInterstitialAd();
                } else if (mainFragment instanceof ThemeSettingsFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    showInterstitialAd();
                } else if (mainFragment instanceof PlaylistFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    showInterstitialAd();
                } else if (mainFragment instanceof AlbumDetailFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    if (System.currentTimeMillis() % 2 == 0) {
                        showInterstitialAd();
                    }
                } else if (mainFragment instanceof ArtistFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    if (System.currentTimeMillis() % 2 == 0) {
                        showInterstitialAd();
                    }
                } else if (mainFragment instanceof SongListFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    if (System.currentTimeMillis() % 2 == 0) {
                        showInterstitialAd();
                    }
                } else if (mainFragment instanceof FolderFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    if (System.currentTimeMillis() % 2 == 0) {
                        showInterstitialAd();
                    }
                } else if (mainFragment instanceof GenreFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    if (System.currentTimeMillis() % 2 == 0) {
                        showInterstitialAd();
                    }
                } else if (mainFragment instanceof FavoriteSongsFragment) {
                    // Favourites is popped without any interstitial.
                    popFragmentUnlockMenu(mainFragment);
                } else if (mainFragment instanceof SearchFragment) {
                    popFragmentUnlockMenu(mainFragment);
                    showInterstitialAd();
                } else if (mainFragment instanceof PlaylistDetailFragment) {
                    popFragment(mainFragment);
                    showInterstitialAd();
                } else if (navigationDrawer != null && navigationDrawer.isMenuOpened()) {
                    navigationDrawer.closeMenu();
                } else if (nativeAd.b()) {
                    showInterstitialAd();
                }
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches by view id for the drawer rows, the mini bar and the now-playing controls. Mini
     * bar buttons act only when SongService.currentSong is set, while the slide pager's play,
     * previous, next, repeat and shuffle buttons call MusicUtils without that check. The alarm
     * icon and the drawer's timer row open the same dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Collapses only a panel that is not already collapsed, then restores the drawer lock
            // the page stack needs.
            case R.id.imgHideSlidePager:
                if (slidingPanel != null) {
                    if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        if (navigationDrawer != null) {
                            navigationDrawer.setMenuLocked(menuLockedByPanel);
                        }
                    }
                }
                break;
            // Tapping the mini bar expands the panel and locks the drawer, but only when a song is
            // loaded, so an empty panel is not opened from here.
            case R.id.layoutPlayMiniBar:
                if (SongService.currentSong != null) {
                    if (slidingPanel != null) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        if (navigationDrawer != null) {
                            navigationDrawer.setMenuLocked(true);
                        }
                    }
                }
                break;
            case R.id.imgFavoriteSlidePager:
                toggleFavorite();
                break;
            case R.id.imgListPlayingSlidePager:
                // The first attached PlaylistFragment is refreshed before the queue page is pushed
                // over the panel into fragmentEqualizer.
                refreshPlaylistFragment();
                showFragment(R.id.fragmentEqualizer, new QueueFragment());
                break;
            case R.id.imgEqualizerSlidePager:
                showEqualizer();
                break;
            // showAddToPlaylistDialog returns at once when no song is loaded.
            case R.id.imgAddPlaylistSlidePager:
                showAddToPlaylistDialog();
                break;
            case R.id.imgPlaySlidePager:
                MusicUtils.togglePlayPause(this);
                break;
            case R.id.imgPreviousSlidePager:
                MusicUtils.playPrevious(this);
                break;
            case R.id.imgNextSlidePager:
                MusicUtils.playNext(this);
                break;
            case R.id.imgRepeatSlidePager:
                MusicUtils.toggleRepeat(this);
                break;
            case R.id.imgShuffleSlidePager:
                MusicUtils.toggleShuffle(this);
                break;
            case R.id.imgAlarmSlidePager:
                showAlarmDialog();
                break;
            case R.id.imgPlayMinibar:
                if (SongService.currentSong != null) {
                    MusicUtils.togglePlayPause(this);
                }
                break;
            case R.id.imgPreviousMinibar:
                if (SongService.currentSong != null) {
                    MusicUtils.playPrevious(this);
                }
                break;
            case R.id.imgNextMinibar:
                if (SongService.currentSong != null) {
                    MusicUtils.playNext(this);
                }
                break;
            // Settings and theme open over the current page and keep the drawer locked until
            // popFragmentUnlockMenu runs on back.
            case R.id.layoutNavSeting:
                replaceFragmentLockMenu(R.id.myLayout, new SettingsFragment());
                break;
            case R.id.layoutNavTheme:
                replaceFragmentLockMenu(R.id.myLayout, new ThemeSettingsFragment());
                break;
            case R.id.layoutNavTimer:
                showAlarmDialog();
                break;
            case R.id.layoutNavShare:
                AppUtils.shareApp(this);
                break;
            case R.id.layoutNavMore:
                y.a(getSupportFragmentManager());
                break;
            case R.id.layoutNavVersion:
                showVersionDialog();
                break;

        }
    }

    /**
     * The steps run in a required order: the service is started if needed, the layout is inflated,
     * initViews finds the views, onNewIntent handles the launch intent and needs slidingPanel and
     * miniBarLayout, initProgressControls builds the progress loop, and only then does mainHandler
     * exist. Until that last step, senders find mainHandler null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a translucent status bar from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // When the service is not yet running, currentSong is filled from
        // MusicUtils.getCurrentSong right away, so onResume's updateMiniBarSong, which does
        // nothing for a null song, has a song to show.
        if (!AppUtils.isServiceRunning(this, SongService.class)) {
            startService(new Intent(this, SongService.class));
            SongService.currentSong = MusicUtils.getCurrentSong(this);
        }

        appStarted = true;
        setContentView(R.layout.activity_main);
        initViews(savedInstanceState);
        // The launch intent goes through the same path as later intents; activityCreated is still
        // false at this point.
        onNewIntent(getIntent());
        initProgressControls();
        createMessageHandler();

        activityCreated = true; //dùng để xác định đang là lần đầu khởi động hay k, tức là có phải do click vào edge k
    }

    @Override
    protected void onDestroy() {
        // When playback is running at destroy time, the timer flag is cleared and the stored
        // minutes reset to 1.
        if (SongService.isPlaying) {
            PrefUtils.setAlarmOn(getApplicationContext(), false);
            PrefUtils.setAlarmMinutes(getApplicationContext(), 1);
        }
        // Clearing the static reference means senders that check for null stop posting to a
        // destroyed activity; the handler is an inner class holding this instance.
        if (mainHandler != null) {
            mainHandler = null;
        }
        // The progress loop reposts itself; removing it keeps it from holding this instance.
        handler.removeCallbacks(progressRunnable);
        t.a();
        f0.c().a();
        super.onDestroy();
    }

    /**
     * Widget actions expand the panel, hide the mini bar and lock the drawer, but only when a song
     * is loaded and the panel exists. ACTION_EDGE_MUSIC pushes the settings page only while
     * activityCreated is false, which holds only for the call made from onCreate; a later intent
     * with that action leaves the screen as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if ((action.equals("ACTION_WIDGET_BIG") || action.equals("ACTION_WIDGET_STANDARD"))) {
                    if (SongService.currentSong != null) {
                        if (slidingPanel != null) {
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            miniBarLayout.setVisibility(View.GONE);
                            if (navigationDrawer != null) {
                                navigationDrawer.setMenuLocked(true);
                            }
                        }
                    }
                }
                if (action.equals("ACTION_EDGE_MUSIC") && !activityCreated) {
                    replaceFragmentLockMenu(R.id.myLayout, new SettingsFragment());
                }
            }
        }
    }

    /**
     * Re-reads SongService's static state and the alarm preference every time the activity comes
     * to the front, so the bars match playback even without a preceding message. If the panel is
     * still open, the mini bar stays hidden and the drawer locked, as onPanelSlide and expandPanel
     * would leave them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateMiniBarSong();
        updateShuffleIcon();
        updateRepeatIcon();
        updateAlarmIcon();
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                miniBarLayout.setVisibility(View.GONE);
                if (navigationDrawer != null) {
                    navigationDrawer.setMenuLocked(true);
                }
            }
        }
    }

    /**
     * Stores only the drawer's open state; initViews reopens the drawer when this flag is true.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (navigationDrawer != null && navigationDrawer.isMenuOpened()) {
            outState.putBoolean(statusNavigationKey, true);
        } else {
            outState.putBoolean(statusNavigationKey, false);
        }
    }

    /**
     * Pops back through the most recent back-stack entry named after the fragment's class,
     * inclusive, so that page and any entry above it go. This works because every push here names
     * its entry with getClass().getName(). popBackStack is asynchronous, so the page is still
     * attached when this returns, and the drawer lock is left unchanged.
     */
    private void popFragment(androidx.fragment.app.Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(backStateName, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Replaces whatever is in myLayout and records the change under the class name so popFragment
     * can find it later. Only initViews uses it, for the player page.
     */
    private void addFragmentToMain(androidx.fragment.app.Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.myLayout, fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    // Pager fragments are tagged "android:switcher:<pager id>:<position>"
    public androidx.fragment.app.Fragment getPagerFragment(int position) {
        // Returns null for a page the adapter has not created yet, so callers check for null
        // before casting.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerSliding + ":" + position);
    }


    /**
     * Unlocks the drawer and clears menuLockedByPanel before popping, so a later panel collapse
     * also leaves the drawer unlocked. navigationDrawer is built unconditionally in initViews, so
     * it is set by the time back can reach this.
     */
    private void popFragmentUnlockMenu(androidx.fragment.app.Fragment fragment) {
        navigationDrawer.setMenuLocked(false);
        menuLockedByPanel = false;
        String backStateName = fragment.getClass().getName();
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(backStateName, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @SuppressLint("SetTextI18n")
    private void initViews(Bundle savedInstanceState) {
        // The player page goes into myLayout first and is named on the back stack, so every later
        // page sits above it. A recreated activity gets its pages and back stack back from the
        // saved state.
        if (savedInstanceState == null) {
            addFragmentToMain(new PlayerPageFragment());
        }
        nativeAd = new x.b_2(this, getString(R.string.native_admob_id), () -> finish())
                .b(false).a(false).a();
        AppUtils.loadBannerAd(this, findViewById(R.id.admobMain));
        setupInterstitialAd();


        // Starts closed, with the content not clickable while the menu is open; withSavedState
        // passes the bundle so the library can restore its own state after recreation.
        navigationDrawer = new SlidingRootNavBuilder(this)
                .withMenuOpened(false)
                .withContentClickableWhenMenuOpened(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.layout_navigation_drawer)
                .inject();

        navigationDrawerParent = findViewById(R.id.parentNavigationDrawer);

        findViewById(R.id.layoutNavSeting).setOnClickListener(this);
        findViewById(R.id.layoutNavTimer).setOnClickListener(this);
        findViewById(R.id.layoutNavTheme).setOnClickListener(this);
        findViewById(R.id.layoutNavShare).setOnClickListener(this);
        findViewById(R.id.layoutNavMore).setOnClickListener(this);
        findViewById(R.id.layoutNavVersion).setOnClickListener(this);

        slidingPanel = findViewById(R.id.slidingUpPanel);
        miniBarLayout = findViewById(R.id.layoutPlayMiniBar);
        slidePagerLayout = findViewById(R.id.layoutSlidePager);
        bottomSlidePagerLayout = findViewById(R.id.layoutBottomSlidePager);

        tvTimeStart = findViewById(R.id.tvTimeStart);
        tvTimeEnd = findViewById(R.id.tvTimeEnd);
        seekBarSlidePager = findViewById(R.id.seekBarSlidePager);
        // The activity receives every slide event and uses it in onPanelSlide for the cross-fade.
        slidingPanel.addPanelSlideListener(this);

        imgSongMinibar = findViewById(R.id.imgSongMinibar);
        tvTitleSongMinibar = findViewById(R.id.tvTitleSongMinibar);
        tvArtistMinibar = findViewById(R.id.tvArtistMinibar);
        imgPlayMinibar = findViewById(R.id.imgPlayMinibar);
        progressMinibar = findViewById(R.id.progressMinibar);
        findViewById(R.id.imgNextMinibar).setOnClickListener(this);
        findViewById(R.id.imgPreviousMinibar).setOnClickListener(this);

        findViewById(R.id.imgHideSlidePager).setOnClickListener(this);
        findViewById(R.id.imgListPlayingSlidePager).setOnClickListener(this);
        findViewById(R.id.imgEqualizerSlidePager).setOnClickListener(this);
        findViewById(R.id.imgAddPlaylistSlidePager).setOnClickListener(this);


        findViewById(R.id.imgPreviousSlidePager).setOnClickListener(this);
        findViewById(R.id.imgNextSlidePager).setOnClickListener(this);

        imgFavoriteSlidePager = findViewById(R.id.imgFavoriteSlidePager);
        imgPlaySlidePager = findViewById(R.id.imgPlaySlidePager);
        imgAlarmSlidePager = findViewById(R.id.imgAlarmSlidePager);
        imgRepeatSlidePager = findViewById(R.id.imgRepeatSlidePager);
        imgShuffleSlidePager = findViewById(R.id.imgShuffleSlidePager);

        tvTitleSongSlidePager = findViewById(R.id.tvTitleSongSlidePager);
        tvArtistSlidePager = findViewById(R.id.tvArtistSlidePager);

        circlePageIndicator = findViewById(R.id.circle_page_indicator);
        viewPagerSliding = findViewById(R.id.viewPagerSliding);

        // The adapter uses the activity's own fragment manager, so pager pages appear in
        // getSupportFragmentManager().getFragments() and are reached by the refresh loops. The
        // pager starts on page 1, the middle of three.
        pagerAdapter = new SlidingPagerAdapter(getSupportFragmentManager());
        viewPagerSliding.setAdapter(pagerAdapter);
        viewPagerSliding.setCurrentItem(1);
        circlePageIndicator.setViewPager(viewPagerSliding);

        // TextViews only run their marquee scrolling while selected, so long titles need this to
        // scroll.
        tvTitleSongSlidePager.setSelected(true);
        tvTitleSongMinibar.setSelected(true);

        // Reopens the drawer when onSaveInstanceState recorded it as open.
        if (savedInstanceState != null && savedInstanceState.getBoolean(statusNavigationKey, false)) {
            openNavigationDrawer();
        }

        // Theme is applied last, once every view it touches has been found.
        applyTheme();
    }

    private void setupInterstitialAd() {
        interstitialAd = u.a(this)
                .a(true)
                .a(getString(R.string.full_admob_id))
                .b(false);
        interstitialAd.a();
    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.b();
        }
    }

    /**
     * Adds the fragment on top of whatever is in containerId instead of replacing it, so the page
     * below stays attached and shows again when this one is popped. slide_left runs on enter and
     * slide_right on pop exit; the other two slots are 0, so the page below does not animate. The
     * entry is named by class for popFragment.
     */
    public void showFragment(int containerId, androidx.fragment.app.Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left, 0, 0, R.anim.slide_right);
        ft.add(containerId, fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    /**
     * Does nothing until initViews has built the drawer, or when the menu is already open;
     * closeNavigationDrawer below mirrors it for closing.
     */
    public void openNavigationDrawer() {
        if (navigationDrawer != null && navigationDrawer.isMenuClosed()) {
            navigationDrawer.openMenu();
        }
    }

    public void closeNavigationDrawer() {
        if (navigationDrawer != null && navigationDrawer.isMenuOpened()) {
            navigationDrawer.closeMenu();
        }
    }

    /**
     * Cross-fades the mini bar and the now-playing layout by the slide offset, which runs from 0
     * when collapsed to 1 when expanded. At 0.25 the mini bar has alpha 0.75 and the panel layout
     * 0.25; at exactly 1 the mini bar is GONE, so it takes no touches, and any smaller offset
     * makes it visible again.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        miniBarLayout.setAlpha(1 - slideOffset);
        slidePagerLayout.setAlpha(slideOffset);
        if (slideOffset == 1) {
            miniBarLayout.setVisibility(View.GONE);
        } else {
            miniBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    /**
     * The song is read once when the dialog opens, so the song added is the one loaded at that
     * moment even if the track changes while the dialog is up. Picking a playlist dismisses the
     * dialog and adds straight away; the create row dismisses it and opens the create dialog with
     * the same song.
     */
    private void showAddToPlaylistDialog() {
        final Song song = SongService.currentSong;
        if (song == null) return;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_playlist);

        View layoutCreatePlaylistDialog = dialog.findViewById(R.id.layoutCreatePlaylistDialog);
        RecyclerView rvListPlaylistDialog = dialog.findViewById(R.id.rvListPlaylistDialog);

        // Playlists are read from FileUtils each time the dialog opens.
        final List<Playlist> playlists = FileUtils.getPlaylists(this);
        PlaylistPickerAdapter adapter = new PlaylistPickerAdapter(this, playlists, -123)
                .setOnPickListener(new PlaylistPickerAdapter.OnPickListener() {
                    @Override
                    public void onPlaylistPicked(Playlist playlist) {
                        dialog.dismiss();
                        addSongToPlaylist(playlist, song);
                    }

                    @Override
                    public void onNewPlaylistClick() {

                    }
                });

        rvListPlaylistDialog.setLayoutManager(new LinearLayoutManager(this));
        rvListPlaylistDialog.setAdapter(adapter);

        layoutCreatePlaylistDialog.setOnClickListener(v -> {
            dialog.dismiss();
            showCreatePlaylistDialog(song);
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Validates the trimmed name, creates the playlist through FileUtils and, on success, adds the
     * pending song to it. An empty name or one over 100 characters shows a toast and leaves the
     * dialog open for another try.
     */
    private void showCreatePlaylistDialog(final Song song) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);

        final EditText edtPlaylist = dialog.findViewById(R.id.edtPlaylist);
        edtPlaylist.setFilters(new InputFilter[]{AppUtils.nameFilter});

        TextView tvPlaylistOk = dialog.findViewById(R.id.tvPlaylistOk);
        TextView tvPlaylistCancel = dialog.findViewById(R.id.tvPlaylistCancel);
        tvPlaylistCancel.setOnClickListener(v -> dialog.dismiss());
        tvPlaylistOk.setOnClickListener(v -> {
            String name = edtPlaylist.getText().toString().trim();
            if (edtPlaylist.getText() == null || name.isEmpty()) {
                ToastUtils.show(MainActivity.this, getString(R.string.name_cannot_blank));
            } else {
                if (name.length() > 100) {
                    ToastUtils.show(MainActivity.this, getString(R.string.file_name_too_long));
                } else {
                    // The result is either an error code or the new playlist's id as text.
                    // PLAYLIST_EXISTS keeps the dialog open so another name can be typed, and
                    // PLAYLIST_CREATE_ERROR closes it. Any other result goes through
                    // Long.parseLong, so it must be a decimal id: "42" becomes Playlist(name, 42),
                    // and a non-numeric value would throw NumberFormatException.
                    String result = FileUtils.createPlaylist(this, name);
                    switch (result) {
                        case "PLAYLIST_EXISTS":
                            ToastUtils.show(this, getString(R.string.playlist_exits));
                            break;

                        case "PLAYLIST_CREATE_ERROR":
                            dialog.dismiss();
                            ToastUtils.show(this, getString(R.string.error));
                            break;

                        default:
                            dialog.dismiss();

                            KeyboardUtils.hide(this, edtPlaylist);
                            Playlist playlist = new Playlist(name, Long.parseLong(result));
                            addSongToPlaylist(playlist, song);
                    }
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Opens a PlaylistManager for the one insert and closes it after the toast. ADD_SONG_ERROR
     * shows the error toast and ADD_SONG_AVAILABLE the song_available_playlist toast; any other
     * result counts as success.
     */
    private void addSongToPlaylist(Playlist playlist, Song song) {
        PlaylistManager dbManager = new PlaylistManager(this);
        dbManager.open();
        String result = dbManager.addSong(this, song, playlist.getId());
        switch (result) {
            case "ADD_SONG_ERROR":
                ToastUtils.show(this, getString(R.string.error));
                break;

            case "ADD_SONG_AVAILABLE":
                ToastUtils.show(this, getString(R.string.song_available_playlist));
                break;

            default:
                // A successful add refreshes the playlist pages and the heart through MSG_UPDATE_PLAYLIST.
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(MainActivity.MSG_UPDATE_PLAYLIST);
                }
                ToastUtils.show(this, getString(R.string.added_playlist));
        }
        dbManager.close();
    }

    /**
     * Adds the page over containerId, as showFragment does, with the same animations and a
     * class-named back-stack entry; the page below is not removed. Before that it closes an open
     * drawer and locks it, setting menuLockedByPanel so a later panel collapse keeps the drawer
     * locked; popFragmentUnlockMenu undoes both.
     */
    public void replaceFragmentLockMenu(int containerId, androidx.fragment.app.Fragment fragment) {
        if (navigationDrawer != null) {
            if (navigationDrawer.isMenuOpened()) {
                navigationDrawer.closeMenu();
            }
            navigationDrawer.setMenuLocked(true);
            menuLockedByPanel = true;
        }
        String backStateName = fragment.getClass().getName();
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left, 0, 0, R.anim.slide_right);
        ft.add(containerId, fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    /**
     * setCancelable(false) means back and taps outside do not close this dialog; only the OK text
     * does.
     */
    @SuppressLint("SetTextI18n")
    private void showVersionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_version);
        dialog.setCancelable(false);
        TextView tvDialogVersion = dialog.findViewById(R.id.tv_dialog_version);
        tvDialogVersion.setText(getString(R.string.version) + ": 1.0.2");
        TextView tvOkVersion = dialog.findViewById(R.id.tvOkVersion);
        tvOkVersion.setOnClickListener(view -> dialog.dismiss());

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Builds the timer dialog from three preferences: whether the timer is on, the stored alarm
     * time and the stored minutes. The switch schedules or cancels one broadcast to AlarmReceiver,
     * and releasing the seek bar reschedules it for the new length. Each opening makes a new
     * Dialog and stores it in alarmDialog.
     */
    @SuppressLint("SetTextI18n")
    private void showAlarmDialog() {
        alarmDialog = new Dialog(this);
        alarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmDialog.setContentView(R.layout.dialog_alarm);

        final TextView tvNameAlarm = alarmDialog.findViewById(R.id.swAlarm);
        final TextView tvMinutesTimer = alarmDialog.findViewById(R.id.tvMinutesTimer);
        final SwitchCompat swAlarm = alarmDialog.findViewById(R.id.swAlarm);
        final SeekBar seekBarTimer = alarmDialog.findViewById(R.id.seekBarTimer);

        boolean isAlarmOn = PrefUtils.isAlarmOn(this);
        long alarmTime = PrefUtils.getAlarmTime(this);

        // Remaining time is the stored alarm time minus now. With the timer on, a positive
        // remainder is formatted and shown: an alarm stored 600,000 ms ahead and opened 240,000 ms
        // later shows TimeFormatter.format(360000), and a past time shows 0. With the timer off
        // the label is blank either way.
        long remaining = alarmTime - System.currentTimeMillis();
        if (remaining > 0) {
            String remainingText = TimeFormatter.format(remaining) + " '";
            if (isAlarmOn) {
                tvNameAlarm.setText(remainingText);
            } else {
                tvNameAlarm.setText("");
            }
        } else {
            if (isAlarmOn) {
                tvNameAlarm.setText("0 '");
            } else {
                tvNameAlarm.setText("");
            }
        }
        // The seek bar covers 0 to 150 minutes. Its progress and label are set before any listener
        // is attached, so opening the dialog neither fires onProgressChanged nor schedules
        // anything, and it is enabled only while the timer is on.
        seekBarTimer.setMax(150);
        int minutes = PrefUtils.getAlarmMinutes(this);
        seekBarTimer.setProgress(minutes);
        tvMinutesTimer.setText(minutes + " " + getString(R.string.minutes));
        seekBarTimer.setEnabled(isAlarmOn);
        // setChecked also runs before the switch listener is attached, so showing the dialog does
        // not reschedule or cancel the alarm.
        swAlarm.setChecked(isAlarmOn);

        // Every opening uses the same request code and an equal intent, so with
        // FLAG_UPDATE_CURRENT this resolves to one PendingIntent; scheduling it again replaces the
        // earlier alarm, and cancel removes it whichever dialog set it.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 1021,
                new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setAlarmOn(MainActivity.this, isChecked);
                seekBarTimer.setEnabled(isChecked);
                // The delay uses the stored minutes, not alarmMinutes. The int product fits
                // easily: at the seek bar's maximum of 150 it is 9,000,000 ms, and 30 minutes adds
                // 1,800,000 ms to now.
                final int minutes = PrefUtils.getAlarmMinutes(MainActivity.this);
                final long alarmTime = (System.currentTimeMillis() + (minutes * 1000 * 60));

                if (isChecked) {
                    if (alarmManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // RTC_WAKEUP is a wall-clock time that wakes the device. On API 23
                            // and later setExactAndAllowWhileIdle still fires during Doze.
                            // KitKat through Lollipop use setExact, because plain set may be
                            // batched there.
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                        } else {
                            // Before API 19 set is the only one of these calls that exists.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                        }

                        // The fire time is stored only when an AlarmManager was obtained; the
                        // label shows the minutes either way.
                        PrefUtils.setAlarmTime(MainActivity.this, alarmTime);
                    }
                    tvNameAlarm.setText(minutes + "'");
                } else {
                    tvNameAlarm.setText("");
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                }
                updateAlarmIcon();
            }
        });

        seekBarTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Each release reschedules the alarm alarmMinutes from now, replacing the earlier one,
            // sets the pressed alarm drawable and stores the new fire time; the minutes are saved
            // even without an AlarmManager. The seek bar is enabled only while the switch is on,
            // so this runs only with the timer on.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (alarmManager != null) {
                    final long alarmTime = (System.currentTimeMillis() + (alarmMinutes * 1000 * 60));
                    // Exact, and on API 23 and later also during Doze, as the switch sets it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    }
                    imgAlarmSlidePager.setImageResource(R.drawable.ic_alarm_press);
                    PrefUtils.setAlarmTime(MainActivity.this, alarmTime);
                }
                PrefUtils.setAlarmMinutes(MainActivity.this, alarmMinutes);
            }

            // Clamps to at least 1 minute, so dragging to 0 stores and schedules 1; the clamped
            // value updates both labels while dragging.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    alarmMinutes = 1;
                } else {
                    alarmMinutes = progress;
                }
                tvMinutesTimer.setText(alarmMinutes + " " + getString(R.string.minutes));
                tvNameAlarm.setText(alarmMinutes + " '");
            }
        });

        ViewUtils.tintAlarmControls(this, swAlarm, seekBarTimer);

        Window window = alarmDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        alarmDialog.show();
    }

    /**
     * Registers the remaining click targets and builds the progress loop and the slide pager seek
     * bar's listener. It must run after initViews, which finds the views used here.
     */
    private void initProgressControls() {
        miniBarLayout.setOnClickListener(this);
        imgPlayMinibar.setOnClickListener(this);
        imgAlarmSlidePager.setOnClickListener(this);
        imgRepeatSlidePager.setOnClickListener(this);
        imgShuffleSlidePager.setOnClickListener(this);
        imgFavoriteSlidePager.setOnClickListener(this);
        imgPlaySlidePager.setOnClickListener(this);

        // Reads duration from the current song and position from SongService.mediaPlayer, treating
        // either missing one as 0, and clamps position to duration: a player at 185,000 ms on a
        // song listed as 184,000 ms shows 184,000. Both bars get the same value from
        // TimeFormatter.toProgress.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0;
                    long position = SongService.mediaPlayer != null ? SongService.mediaPlayer.getCurrentPosition() : 0;
                    if (position > duration) {
                        position = duration;
                    }

                    tvTimeEnd.setText(TimeFormatter.format(duration));
                    tvTimeStart.setText(TimeFormatter.format(position));
                    int progress = TimeFormatter.toProgress(position, duration);
                    seekBarSlidePager.setProgress(progress);
                    progressMinibar.setProgress(progress);
                    // The repost must stay after the setProgress calls: setProgress fires the seek
                    // bar's onProgressChanged, which removes pending posts of this runnable, so
                    // posting first would cancel the next tick whenever progress changed. A
                    // NullPointerException above skips the repost and ends the loop until
                    // something posts it again.
                    handler.postDelayed(this, 100);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };

        seekBarSlidePager.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Converts the released progress to a time with TimeFormatter.progressToTime, stores
            // it in SongService.currentTime, sends ACTION_UPDATE_TIME_TASK to the service and
            // restarts the loop 100 ms later. The field is written before startService, so it
            // already holds the target when the intent is sent.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    handler.removeCallbacks(progressRunnable);
                    long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0;

                    SongService.currentTime = TimeFormatter.progressToTime(seekBar.getProgress(), (int) duration);
                    startService(new Intent(MainActivity.this, SongService.class).setAction("ACTION_UPDATE_TIME_TASK"));
                    handler.postDelayed(progressRunnable, 100);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // While the user drags, every progress change removes the loop so it cannot move the
            // thumb back under the finger.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeCallbacks(progressRunnable);
            }
        });
    }

    /**
     * Stops the loop and zeroes the slide pager's seek bar; the mini bar's progress bar keeps its
     * last value.
     */
    private void stopProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            seekBarSlidePager.setProgress(0);
        }
    }

    /**
     * Sets the ic_play drawable on both play buttons, restarts the progress loop and tells each
     * attached fragment of the listed types to show its playing state. getFragments lists only
     * fragments of this activity's manager, pager pages included; fragments nested inside those
     * are reached only through their parent.
     */
    private void showPlayingState() {
        imgPlayMinibar.setImageResource(R.drawable.ic_play);
        imgPlaySlidePager.setImageResource(R.drawable.ic_play);

        if (handler != null && progressRunnable != null) {
            handler.postDelayed(progressRunnable, 100);
        }

        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof QueueFragment) {
                    ((QueueFragment) fragment).showPlayingState();
                }
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).showPlayingState();
                }
                if (fragment instanceof AlbumDetailFragment) {
                    ((AlbumDetailFragment) fragment).showPlayingState();
                }
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).showPlayingState();
                }
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).showPlayingState();
                }
                if (fragment instanceof GenreFragment) {
                    ((GenreFragment) fragment).showPlayingState();
                }
                if (fragment instanceof FavoriteSongsFragment) {
                    ((FavoriteSongsFragment) fragment).showPlayingState();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).showPlayingState();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).showPlayingState();
                }
            }
        }
    }


    /**
     * Mirrors showPlayingState with ic_pause, but leaves the progress loop running, so it keeps
     * reading the paused position.
     */
    private void showPausedState() {
        imgPlayMinibar.setImageResource(R.drawable.ic_pause);
        imgPlaySlidePager.setImageResource(R.drawable.ic_pause);
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof QueueFragment) {
                    ((QueueFragment) fragment).showPausedState();
                }
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).showPausedState();
                }
                if (fragment instanceof AlbumDetailFragment) {
                    ((AlbumDetailFragment) fragment).showPausedState();
                }
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).showPausedState();
                }
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).showPausedState();
                }
                if (fragment instanceof GenreFragment) {
                    ((GenreFragment) fragment).showPausedState();
                }
                if (fragment instanceof FavoriteSongsFragment) {
                    ((FavoriteSongsFragment) fragment).showPausedState();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).showPausedState();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).showPausedState();
                }
            }
        }
    }

    /**
     * Mode 2 shows ic_repeat_all and mode 1 ic_repeat_one, both tinted colorAccent; mode 0 shows
     * ic_repeat_none in white. Any other value leaves the icon as it was, and only the first
     * attached QueueFragment is told to update.
     */
    private void updateRepeatIcon() {
        switch (MusicUtils.getRepeatMode(this)) {
            case 2:
                imgRepeatSlidePager.setImageResource(R.drawable.ic_repeat_all);
                imgRepeatSlidePager.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        PorterDuff.Mode.SRC_IN);
                break;

            case 1:
                imgRepeatSlidePager.setImageResource(R.drawable.ic_repeat_one);
                imgRepeatSlidePager.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        PorterDuff.Mode.SRC_IN);
                break;

            case 0:
                imgRepeatSlidePager.setImageResource(R.drawable.ic_repeat_none);
                imgRepeatSlidePager.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite),
                        PorterDuff.Mode.SRC_IN);
                break;
        }

        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof QueueFragment) {
                ((QueueFragment) fragment).updateRepeatIcon();
                break;
            }
        }
    }

    /**
     * Accent tint when shuffle is on, white when off; as with repeat, only the first attached
     * QueueFragment is updated.
     */
    private void updateShuffleIcon() {
        if (MusicUtils.isShuffleOn(this)) {
            imgShuffleSlidePager.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
        } else {
            imgShuffleSlidePager.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite),
                    PorterDuff.Mode.SRC_IN);
        }

        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof QueueFragment) {
                ((QueueFragment) fragment).updateShuffleIcon();
                break;
            }
        }
    }

    /**
     * With no current song the heart shows as not favourite. Every attached FavoriteSongsFragment
     * is refreshed, not just the first.
     */
    private void updateFavoriteIcon() {
        boolean isFavorite = SongService.currentSong != null ? MusicUtils.isFavorite(this, SongService.currentSong) : false;
        imgFavoriteSlidePager.setImageResource(isFavorite
                ? R.drawable.ic_favorite_press
                : R.drawable.ic_favorite_normal);

        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof FavoriteSongsFragment) {
                ((FavoriteSongsFragment) fragment).refreshFavorites();
            }
        }
    }

    /**
     * While the timer preference is on, ViewUtils.tintAlarmIcon sets the tint; otherwise the icon
     * is tinted black.
     */
    private void updateAlarmIcon() {
        if (PrefUtils.isAlarmOn(this)) {
            ViewUtils.tintAlarmIcon(this, imgAlarmSlidePager);
        } else {
            imgAlarmSlidePager.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Resets the time labels and both bars to position 0 of the new song's duration, stops the
     * progress loop and shows the ic_pause drawables. Fragments with per-song state are set to
     * paused, and each QueueFragment also reloads its song info. A later showPlayingState or
     * updateMiniBarSong restarts the loop.
     */
    private void updateSongInfo() {
        long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0;

        tvTimeEnd.setText(TimeFormatter.format(duration));
        tvTimeStart.setText(TimeFormatter.format(0));
        int progress = TimeFormatter.toProgress(0, duration);
        seekBarSlidePager.setProgress(progress);
        progressMinibar.setProgress(progress);

        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }

        imgPlayMinibar.setImageResource(R.drawable.ic_pause);
        imgPlaySlidePager.setImageResource(R.drawable.ic_pause);
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof QueueFragment) {
                    ((QueueFragment) fragment).refreshSongInfo();
                }
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).showPausedState();
                }
                if (fragment instanceof AlbumDetailFragment) {
                    ((AlbumDetailFragment) fragment).showPausedState();
                }
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).showPausedState();
                }
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).showPausedState();
                }
                if (fragment instanceof GenreFragment) {
                    ((GenreFragment) fragment).showPausedState();
                }
                if (fragment instanceof FavoriteSongsFragment) {
                    ((FavoriteSongsFragment) fragment).showPausedState();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).showPausedState();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).showPausedState();
                }
                if (fragment instanceof QueueFragment) {
                    ((QueueFragment) fragment).showPausedState();
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, the main thread here, so
     * messages posted from any thread are handled where views may change. Codes without a case
     * fall through the switch and do nothing.
     */
    @SuppressLint("HandlerLeak")
    private void createMessageHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_PLAYER_UI:
                        refreshAllFragments();
                        break;

                    case MSG_PLAYING:
                        showPlayingState();
                        break;

                    case MSG_PAUSED:
                        showPausedState();
                        break;

                    case MSG_UPDATE_REPEAT:
                        updateRepeatIcon();
                        break;

                    case MSG_UPDATE_SHUFFLE:
                        updateShuffleIcon();
                        break;

                    case MSG_UPDATE_SONG_INFO:
                        updateSongInfo();
                        break;

                    case MSG_UPDATE_FAVORITE_LIST:
                        refreshFavoriteFragments();
                        break;

                    case MSG_UPDATE_FAVORITE_ICON:
                        updateFavoriteIcon();
                        break;

                    case MSG_UPDATE_EQUALIZER:
                        refreshEqualizerFragment();
                        break;

                    case MSG_UPDATE_PLAYLIST:
                        refreshSongListFragments();
                        // An add to favourites through the dialog changes the heart and favourites pages.
                        updateFavoriteIcon();
                        break;

                    case MSG_EXPAND_PANEL:
                        expandPanel();
                        break;

                    case MSG_UPDATE_VISUALIZER:
                        refreshVisualizerFragments();
                        break;

                    case MSG_UPDATE_FRAGMENTS:
                        refreshFragments();
                        break;

                    case MSG_UPDATE_ALARM_ICON:
                        updateAlarmIcon();
                        if (alarmDialog != null && alarmDialog.isShowing()) {
                            alarmDialog.dismiss();
                        }
                        break;

                    case MSG_UPDATE_AD:
                        showInterstitialAd();
                        break;

                    case MSG_STOP_PROGRESS:
                        stopProgressUpdates();
                        break;

                    case MSG_UPDATE_THEME:
                        applyTheme();
                        break;

                }
            }
        };
    }

    /**
     * Same rule as the mini bar tap: expands the panel and locks the drawer only when a song is
     * loaded.
     */
    private void expandPanel() {
        if (SongService.currentSong != null && slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            if (navigationDrawer != null) {
                navigationDrawer.setMenuLocked(true);
            }
        }
    }

    /**
     * Each attached fragment of a listed type gets its own reload call; types not listed, such as
     * the album and song tabs, are left alone.
     */
    private void refreshFragments() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).refreshSongList();
                }
                if (fragment instanceof AlbumDetailFragment) {
                    ((AlbumDetailFragment) fragment).refreshAlbum();
                }
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).refreshArtist();
                }
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).refreshFolder();
                }
                if (fragment instanceof GenreFragment) {
                    ((GenreFragment) fragment).refreshGenre();
                }
                if (fragment instanceof EqualizerPageFragment) {
                    ((EqualizerPageFragment) fragment).refreshEqualizer();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).refreshPlaylistItems();
                }
                if (fragment instanceof QueueFragment) {
                    ((QueueFragment) fragment).refreshQueue();
                }
                if (fragment instanceof SongsTabFragment) {
                    ((SongsTabFragment) fragment).refreshAll();
                }
                if (fragment instanceof FavoriteSongsFragment) {
                    ((FavoriteSongsFragment) fragment).refreshFavorites();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).refreshControls();
                }
            }
        }
    }

    /**
     * Only PlayerPageFragment receives equalizer refreshes.
     */
    private void refreshEqualizerFragment() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).refreshEqualizer();
                }
            }
        }
    }

    /**
     * Visualizer refreshes go to the artist, folder, playlist and player pages only.
     */
    private void refreshVisualizerFragments() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).refreshVisualizer();
                }
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).refreshVisualizer();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).refreshVisualizer();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).refreshVisualizer();
                }
            }
        }
    }

    /**
     * Runs on MSG_UPDATE_PLAYLIST after a song is added to a playlist; song lists reload their
     * songs.
     */
    private void refreshSongListFragments() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).refreshSongs();
                }
                // The playlists tab lives in the home page's child manager; it lists a new playlist.
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).refreshAll();
                }
            }
        }
    }

    /**
     * Runs on MSG_UPDATE_FAVORITE_LIST: song lists reload and the player page updates its
     * favourite icon, while the slide pager's heart is left to updateFavoriteIcon.
     */
    private void refreshFavoriteFragments() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).refreshSongs();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).refreshFavoriteIcon();
                }
            }
        }
    }

    /**
     * Stops after the first attached PlaylistFragment.
     */
    private void refreshPlaylistFragment() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).refreshPlaylist();
                    break;
                }
            }
        }
    }

    /**
     * Handles MSG_UPDATE_PLAYER_UI: refreshes the mini bar and slide pager from the current song,
     * then the album and song tab pages by pager position, then every attached fragment of the
     * listed types. Page 0, the SongsTabFragment, is reached in the loop because the pager uses
     * this activity's fragment manager.
     */
    private void refreshAllFragments() {
        updateMiniBarSong();

        androidx.fragment.app.Fragment albumTabFragment = getPagerFragment(1);
        if (albumTabFragment != null && albumTabFragment.isAdded()) {
            ((AlbumTabFragment) albumTabFragment).refreshContent();
        }

        androidx.fragment.app.Fragment songTabFragment = getPagerFragment(2);
        if (songTabFragment != null && songTabFragment.isAdded()) {
            ((SongTabFragment) songTabFragment).refreshContent();
        }

        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongListFragment) {
                    ((SongListFragment) fragment).refreshAll();
                }
                if (fragment instanceof AlbumDetailFragment) {
                    ((AlbumDetailFragment) fragment).refreshAll();
                }
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).refreshAll();
                }
                if (fragment instanceof FolderFragment) {
                    ((FolderFragment) fragment).refreshAll();
                }
                if (fragment instanceof GenreFragment) {
                    ((GenreFragment) fragment).refreshAll();
                }
                if (fragment instanceof FavoriteSongsFragment) {
                    ((FavoriteSongsFragment) fragment).refreshAll();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).refreshAll();
                }
                if (fragment instanceof QueueFragment) {
                    ((QueueFragment) fragment).refreshAll();
                }
                if (fragment instanceof SongsTabFragment) {
                    ((SongsTabFragment) fragment).refreshAll();
                }
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).refreshAll();
                }
            }
        }
    }

    /**
     * Applies the stored theme's backgrounds to the drawer, mini bar and panel bottom, then asks
     * themed fragments and the pager pages at positions 1 and 2 to restyle. A null ThemeInfo keeps
     * the current backgrounds but still themes the fragments.
     */
    private void applyTheme() {
        updateAlarmIcon();
        ThemeInfo themeInfo = MusicUtils.getThemeInfo(this);
        if (themeInfo != null) {
            if (navigationDrawerParent != null) {
                navigationDrawerParent.setBackgroundResource(themeInfo.getNavBackground());
            }
            if (miniBarLayout != null) {
                miniBarLayout.setBackgroundResource(themeInfo.getMiniBarBackground());
            }
            if (bottomSlidePagerLayout != null) {
                bottomSlidePagerLayout.setBackgroundResource(themeInfo.getBottomBackground());
            }
        }
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof PlayerPageFragment) {
                    ((PlayerPageFragment) fragment).applyTheme();
                }
                if (fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).applyTheme();
                }
                if (fragment instanceof EqualizerFragment) {
                    ((EqualizerFragment) fragment).applyTheme();
                }
            }

        }
        androidx.fragment.app.Fragment fragment = getPagerFragment(2);
        if (fragment != null && fragment.isAdded()) {
            ((SongTabFragment) fragment).applyTheme();
        }
        androidx.fragment.app.Fragment albumTabFragment = getPagerFragment(1);
        if (albumTabFragment != null && albumTabFragment.isAdded()) {
            ((AlbumTabFragment) albumTabFragment).applyTheme();
        }
    }

    /**
     * Fills both bars from SongService.currentSong; with no song nothing changes. Art is loaded
     * from the song's file when its album id is 0 and from the album id otherwise, with Glide's
     * disk and memory caches both skipped, so it is decoded afresh on each call. The play
     * drawables follow SongService.isPlaying, the progress loop is posted again and the heart
     * follows MusicUtils.isFavorite.
     */
    private void updateMiniBarSong() {
        Song song = SongService.currentSong;
        if (song != null) {
            tvTitleSongMinibar.setText(song.getTitle());
            tvArtistMinibar.setText(song.getArtist());

            tvTitleSongSlidePager.setText(song.getTitle());
            tvArtistSlidePager.setText(song.getArtist());

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop().placeholder(R.drawable.ic_songs_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH);

            if (song.getAlbumId() == 0) {
                if (imgSongMinibar != null) {
                    Glide.with(this)
                            .load(FileUtils.getAlbumArtFile(song.getPath()))
                            .apply(requestOptions)
                            .into(imgSongMinibar);
                }
            } else {
                if (imgSongMinibar != null) {
                    Glide.with(this)
                            .load(FileUtils.getAlbumArt(song.getAlbumId()))
                            .apply(requestOptions)
                            .into(imgSongMinibar);
                }
            }

            if (SongService.isPlaying) {
                imgPlayMinibar.setImageResource(R.drawable.ic_play);
                imgPlaySlidePager.setImageResource(R.drawable.ic_play);
            } else {
                imgPlayMinibar.setImageResource(R.drawable.ic_pause);
                imgPlaySlidePager.setImageResource(R.drawable.ic_pause);
            }

            if (handler != null && progressRunnable != null) {
                handler.postDelayed(progressRunnable, 100);
            }

            boolean isFavorite = MusicUtils.isFavorite(this, song);
            imgFavoriteSlidePager.setImageResource(isFavorite
                    ? R.drawable.ic_favorite_press
                    : R.drawable.ic_favorite_normal);
        }
    }

    /**
     * Opens the equalizer page only when the service's equalizer, bass boost and virtualizer all
     * exist. Reading band 0's center frequency works as a probe: if it throws, an error toast is
     * shown and the page stays closed. When any effect is missing, the toast is shown and
     * ACTION_REFRESH_EQUALIZER is sent to the service.
     */
    private void showEqualizer() {
        if (SongService.equalizer != null && SongService.bassBoost != null && SongService.virtualizer != null) {
            try {
                DebugLog.log("equalizer band 0 center frequency: " + SongService.equalizer.getCenterFreq((short) 0));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            showFragment(R.id.fragmentEqualizer, new EqualizerFragment());
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            startService(new Intent(this, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
        }
    }

    /**
     * Flips the current song's favourite state through FileUtils. After a successful change the
     * heart and favourites pages refresh, and the edge screen service's handler, when it exists,
     * is sent this class's MSG_UPDATE_FAVORITE_LIST code. A failed remove, or an add returning
     * ADD_SONG_ERROR or ADD_SONG_AVAILABLE, only shows the error toast.
     */
    private void toggleFavorite() {
        final Song song = SongService.currentSong;
        if (song == null) {
            return;
        }

        if (MusicUtils.isFavorite(this, song)) {
            if (FileUtils.removeFromFavorites(this, SongService.currentSong)) {
                updateFavoriteIcon();
                Handler handler = EdgeScreenService.messageHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_UPDATE_FAVORITE_LIST);
                }
            } else {
                ToastUtils.show(this, getString(R.string.error));
            }
        } else {
            String result = FileUtils.addToFavorites(this, SongService.currentSong);
            if (result.equals("ADD_SONG_ERROR") || result.equals("ADD_SONG_AVAILABLE")) {
                ToastUtils.show(this, getString(R.string.error));
            } else {
                updateFavoriteIcon();
                Handler handler = EdgeScreenService.messageHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_UPDATE_FAVORITE_LIST);
                }
            }
        }
    }
}
