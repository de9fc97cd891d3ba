/*
 * Runs a foreground service that draws two overlay windows through WindowManager: a small icon at
 * the right edge of the screen, and a full-screen panel that stays hidden until the icon is
 * touched. The panel holds a two-page ViewPager whose inner adapter builds the pages. Page one has
 * playback controls. Page two adds a seek bar, a volume popup and the playlist. Every view reads
 * shared playback state from SongService's static fields and settings from MusicUtils, and other
 * components push changes through the static messageHandler. onCreate must start the notification
 * and then build the windows, adapter and handler before any listener runs; onDestroy removes the
 * windows, stops the progress loop and clears the handler.
 */
package com.bs.mp3player.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.music.player.helper.MusicUtils;
import app.ui.adapter.EdgeSongAdapter;
import app.music.player.util.AppUtils;
import app.music.player.util.DebugLog;
import app.music.player.util.FileUtils;
import app.music.player.util.PrefUtils;
import app.music.player.util.TimeFormatter;

import com.bs.mp3player.bean.Song;
import com.bs.mp3player.bean.ThemeInfo;
import com.bs.mp3player.ui.activity.MainActivity;
import com.bs.mp3player.ui.view.BackButtonAwareLayout;
import com.bs.mp3player.ui.view.VerticalTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Has no binding, and exists from onCreate to onDestroy; its only entry points are the overlay
 * windows and messageHandler.
 */
@SuppressLint("Registered")
public class EdgeScreenService extends Service {

    /**
     * Adds and removes both overlay windows. It is set in setupWindows; removeViews skips all
     * removal while it is still null.
     */
    private WindowManager windowManager;
    /**
     * Layout of the icon window: sized to its content, pinned to the end edge and centred
     * vertically, portrait only. FLAG_NOT_FOCUSABLE keeps key input with whatever app is
     * underneath.
     */
    private WindowManager.LayoutParams iconLayoutParams;
    /**
     * Layout of the panel window, which fills the screen in portrait.
     */
    private WindowManager.LayoutParams panelLayoutParams;
    /**
     * Shows the two pages built by pagerAdapter; the back button resets it to page 0.
     */
    private ViewPager edgePager;
    /**
     * Root of the panel window. Opening and closing only switch its visibility between VISIBLE and
     * GONE; the window stays attached until removeViews.
     */
    private BackButtonAwareLayout panelLayout;
    /**
     * Root of the icon window, inflated from layout_edge_screen_1; edgeIconImage is looked up
     * inside it.
     */
    private View iconView;
    private EdgePagerAdapter pagerAdapter;
    private ImageView edgeIconImage;
    /**
     * Static, so senders can post without a reference to the service. It is null before the
     * adapter is built and again after onDestroy, so every sender must check it before posting. It
     * is created with the no-argument Handler constructor during onCreate, so its messages run on
     * the main thread, where view changes are allowed.
     */
    public static Handler messageHandler;
    /**
     * Codes for messageHandler's what field. Codes 1 to 7 mean the same as MainActivity's codes
     * of the same value, so a sender may post one number to both handlers.
     */
    public static final int MSG_SONG_CHANGED = 1;
    public static final int MSG_PLAYBACK_STARTED = 2;
    public static final int MSG_PLAYBACK_PAUSED = 3;
    public static final int MSG_REFRESH_REPEAT = 4;
    public static final int MSG_REFRESH_SHUFFLE = 5;
    public static final int MSG_REFRESH_SONG_INFO = 6;
    public static final int MSG_REFRESH_FAVORITE = 7;
    /**
     * Codes 8 and 9 are handled only here: 8 reloads the playlist page, and 9 repaints every theme
     * colour on the icon and the panel.
     */
    public static final int MSG_REFRESH_PLAYLIST = 8;
    public static final int MSG_REFRESH_THEME = 9;

    @Override
    public void onCreate() {
        // setupWindows runs at the end of onCreate, and creating the adapter there also creates
        // messageHandler, so the handler exists as soon as onCreate returns.
        super.onCreate();
        startForegroundNotification();
        setupWindows();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification shown by startForegroundNotification.
        stopForeground(true);
        removeViews();
        // The panel's progress loop reposts itself, so it is ended with the service.
        if (pagerAdapter != null) {
            pagerAdapter.progressHandler.removeCallbacks(pagerAdapter.progressRunnable);
        }
        // The handler's anonymous class keeps the adapter, and through it the service, reachable.
        // Clearing the static field drops that reference and lets senders see the service is gone.
        if (messageHandler != null) {
            messageHandler = null;
        }
        super.onDestroy();
    }

    /*
     * Khởi tạo thông báo khi service chạy trong nền
     * */
    private void startForegroundNotification() {
        // The foreground notification id stays fixed at 180.
        AppUtils.startForeground(this, 180, "EdgeMusicPlayer", getString(R.string.edge_music_player), "ACTION_EDGE_MUSIC");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;  //Trả về null vì service không chứa bất kì chức năng ràng buộc nào
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate this service on its own after
        // killing its process.
        return Service.START_NOT_STICKY;
    }

    /**
     * A single instance both supplies the two pages and listens for every click, dispatching on
     * the view id. The page-one fields stay null until instantiateItem(0) runs, and the page-two
     * fields until instantiateItem(1). Handler messages can arrive before either page exists, so
     * most update methods check each view for null before touching it. The instance also owns the
     * progress loop that keeps the seek bar moving.
     */
    private class EdgePagerAdapter extends PagerAdapter implements View.OnClickListener {
        private View parentPageOne;
        private View layoutPageOne;
        private TextView tipText;
        private CircleImageView songArtPageOne;
        private ImageView nextIconPageOne;
        private ImageView playIconPageOne;
        private ImageView prevIconPageOne;
        private ImageView favoriteIconPageOne;
        private ImageView repeatIconPageOne;
        private ImageView shuffleIconPageOne;
        private VerticalTextView titlePageOne;
        private ViewGroup pageOneLayout;

        private View parentPageTwo;
        private View dialogVolumeParent;
        private View volumeLayout;
        private View hideVolumeLayout;
        private ImageView blurredAlbumArt;
        private CircleImageView songArtPageTwo;
        private TextView titlePageTwo;
        private TextView seekStartText;
        private SeekBar seekBarPageTwo;
        private TextView seekEndText;
        private ImageView alarmIcon;
        private ImageView repeatIconPageTwo;
        private ImageView shuffleIconPageTwo;
        private ImageView prevIconPageTwo;
        private ImageView playIconPageTwo;
        private ImageView nextIconPageTwo;
        private ImageView volumeIcon;
        private SeekBar volumeSeekBar;
        private ImageView volumeImage1;
        private ImageView volumeImage2;
        private ImageView favoriteIconPageTwo;
        private RecyclerView playlistView;
        private EdgeSongAdapter songAdapter;
        private ViewGroup pageTwoLayout;

        /**
         * bindPageTwo replaces this list with the result of MusicUtils.getPlaylistSongs and hands
         * it to EdgeSongAdapter. reloadSongList later clears and refills this same object rather
         * than assigning a new one.
         */
        private List<Song> songs = new ArrayList<>();
        /**
         * Null until bindPageTwo runs, so callers check it first. Once posted, it reposts itself
         * every 100 ms until its callbacks are removed.
         */
        private Runnable progressRunnable;
        /**
         * Created while the adapter is built on the main thread, so the runnable touches views on
         * that thread.
         */
        private Handler progressHandler = new Handler();

        /**
         * Repaints every theme-dependent tint on both pages. It reads the theme again on each
         * call, so a theme change shows up without rebuilding the pages; MSG_REFRESH_THEME uses
         * it.
         */
        private void applyColorTints() {
            updateFavoriteTint();
            updateFavoriteTintPageTwo();
            updateRepeatIconPageOne();
            updateRepeatIconPageTwo();
            updateShuffleIconPageOne();
            updateShuffleIconPageTwo();
            tintVolumeControls();
            ThemeInfo themeInfo = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, themeInfo.getColorRes());
            if (seekBarPageTwo != null) {
                seekBarPageTwo.getProgressDrawable().setColorFilter(
                        color, PorterDuff.Mode.SRC_IN);
                seekBarPageTwo.getThumb().setColorFilter(
                        color, PorterDuff.Mode.SRC_IN);
            }
            if (playIconPageOne != null) {
                playIconPageOne.setColorFilter(
                        color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Returns early when no song is current, leaving the old title and art. A song whose
         * albumId is 0 gets its art from a file found by its path; any other id is loaded by id.
         * Glide skips both caches, so each load reads its source again rather than reusing an
         * earlier image. The play icon mapping matches showPlayState and showPauseState: ic_play
         * while isPlaying, ic_pause otherwise.
         */
        @SuppressLint("SetTextI18n")
        private void updateSongInfoPageOne() {
            if (SongService.currentSong == null)
                return;
            titlePageOne.setText(SongService.currentSong.getTitle());
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_art_album_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);
            if (SongService.currentSong.getAlbumId() == 0) {  //Nếu bài hát không có ảnh
                if (songArtPageOne != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(FileUtils.getAlbumArtFile(SongService.currentSong.getPath()))
                            .apply(options)
                            .into(songArtPageOne);
                }
            } else {
                if (songArtPageOne != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(FileUtils.getAlbumArt(SongService.currentSong.getAlbumId()))
                            .apply(options)
                            .into(songArtPageOne);
                }
            }

            if (SongService.isPlaying)
                playIconPageOne.setImageResource(R.drawable.ic_play);
            else
                playIconPageOne.setImageResource(R.drawable.ic_pause);
        }

        /**
         * Does what updateSongInfoPageOne does for page two. The same art also goes into the
         * blurred backdrop, and the progress loop is restarted at the end.
         */
        private void updateSongInfoPageTwo() {
            if (SongService.currentSong == null)
                return;
            titlePageTwo.setText(SongService.currentSong.getTitle());
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_art_album_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);
            if (SongService.currentSong.getAlbumId() == 0) {
                if (songArtPageTwo != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(FileUtils.getAlbumArtFile(SongService.currentSong.getPath()))
                            .apply(options)
                            .into(songArtPageTwo);
                }
                if (blurredAlbumArt != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(FileUtils.getAlbumArtFile(SongService.currentSong.getPath()))
                            .apply(options)
                            .into(blurredAlbumArt);
                }
            } else {
                if (songArtPageTwo != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(FileUtils.getAlbumArt(SongService.currentSong.getAlbumId()))
                            .apply(options)
                            .into(songArtPageTwo);
                }
                if (blurredAlbumArt != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(FileUtils.getAlbumArt(SongService.currentSong.getAlbumId()))
                            .apply(options)
                            .into(blurredAlbumArt);
                }
            }
            if (SongService.isPlaying) {
                playIconPageTwo.setImageResource(R.drawable.ic_play);
            } else {
                playIconPageTwo.setImageResource(R.drawable.ic_pause);
            }
            // Removing before posting keeps exactly one pending copy. The runnable reposts itself,
            // so posting without removing would start a second chain and double the update rate.
            if (SongService.currentSong != null && progressHandler != null && progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, 100L);
            }
        }

        /**
         * Leaves every volume control as it is when no theme is found, and skips each view that
         * page two has not yet created.
         */
        private void tintVolumeControls() {
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            if (theme != null) {
                int color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
                if (volumeImage1 != null) {
                    volumeImage1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
                if (volumeImage2 != null) {
                    volumeImage2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
                if (volumeSeekBar != null) {
                    volumeSeekBar.getProgressDrawable().setColorFilter(
                            color, PorterDuff.Mode.SRC_IN);
                    volumeSeekBar.getThumb().setColorFilter(
                            color, PorterDuff.Mode.SRC_IN);
                }
            }
        }

        /**
         * The adapter's constructor calls this, so each new adapter replaces the static handler.
         * Every code only refreshes views from state that is already stored; none of them changes
         * playback.
         */
        @SuppressLint("HandlerLeak")
        private void initMessageHandler() {
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Reloads the title, art, play icons and favourite tint on both pages.
                        // Through updateSongInfoPageTwo it also restarts the progress loop.
                        case MSG_SONG_CHANGED:
                            refreshAllViews();
                            break;
                        case MSG_PLAYBACK_STARTED:
                            showPlayState();
                            break;
                        case MSG_PLAYBACK_PAUSED:
                            showPauseState();
                            break;
                        case MSG_REFRESH_REPEAT:
                            updateRepeatIconPageOne();
                            updateRepeatIconPageTwo();
                            break;
                        case MSG_REFRESH_SHUFFLE:
                            updateShuffleIconPageOne();
                            updateShuffleIconPageTwo();
                            break;
                        // Resets the time labels and the seek bar to the start of the song without
                        // reloading the title or art.
                        case MSG_REFRESH_SONG_INFO:
                            showSongStart();
                            break;
                        case MSG_REFRESH_FAVORITE:
                            updateFavoriteTint();
                            updateFavoriteTintPageTwo();
                            break;
                        case MSG_REFRESH_PLAYLIST:
                            reloadSongList();
                            break;
                        case MSG_REFRESH_THEME:
                            // applyIconTint belongs to the outer service and recolours the edge
                            // icon; applyColorTints then recolours the panel.
                            applyIconTint();
                            applyColorTints();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        /**
         * Needs a current song; every caller in onClick checks for one first. Removal reports
         * success as a boolean, while addition returns a string in which two marker values mean
         * failure. On success, MainActivity is told only if its handler exists, and both favourite
         * icons are repainted. On failure, a toast is shown and the tints are left alone.
         */
        private void toggleFavorite() {
            if (MusicUtils.isFavorite(EdgeScreenService.this, SongService.currentSong)) {
                boolean success = FileUtils.removeFromFavorites(EdgeScreenService.this, SongService.currentSong);
                if (success) {
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(MainActivity.MSG_UPDATE_FAVORITE_ICON);
                    }
                    updateFavoriteTint();
                    updateFavoriteTintPageTwo();
                } else {
                    Toast.makeText(EdgeScreenService.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            } else {
                String result = FileUtils.addToFavorites(EdgeScreenService.this, SongService.currentSong);
                // Any other returned string counts as a successful add.
                if (result.equals("ADD_SONG_ERROR") ||
                        result.equals("ADD_SONG_AVAILABLE")) {
                    Toast.makeText(EdgeScreenService.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(MainActivity.MSG_UPDATE_FAVORITE_ICON);
                    }
                    updateFavoriteTint();
                    updateFavoriteTintPageTwo();
                }
            }
        }

        /**
         * Dark gray unless the current song is a favourite, in which case the theme colour is
         * used. With no current song it is always gray. The theme is read on every call but only
         * used in the favourite case.
         */
        private void updateFavoriteTint() {
            boolean isFavorite = false;
            if (SongService.currentSong != null) {
                isFavorite = MusicUtils.isFavorite(EdgeScreenService.this, SongService.currentSong);
            }
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.colorGrayDark);
            if (isFavorite) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
            }
            if (favoriteIconPageOne != null) {
                favoriteIconPageOne.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Same rule as updateFavoriteTint, applied to the page-two icon.
         */
        private void updateFavoriteTintPageTwo() {
            boolean isFavorite = false;
            if (SongService.currentSong != null) {
                isFavorite = MusicUtils.isFavorite(EdgeScreenService.this, SongService.currentSong);
            }
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.colorGrayDark);
            if (isFavorite) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
            }
            if (favoriteIconPageTwo != null) {
                favoriteIconPageTwo.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Mode 0 shows ic_repeat_none in gray. Mode 1 shows ic_repeat_one and mode 2 shows
         * ic_repeat_all, both in the theme colour when a theme is found. For example, mode 2
         * yields the repeat-all drawable in the theme colour. Any other non-zero value keeps the
         * previous drawable but still receives the theme colour, because the tint is applied after
         * the switch.
         */
        private void updateRepeatIconPageOne() {
            int repeatMode = MusicUtils.getRepeatMode(EdgeScreenService.this);
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.colorGrayDark);
            if (repeatMode != 0 && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
            }
            switch (repeatMode) {
                case 0:
                    if (repeatIconPageOne != null) {
                        repeatIconPageOne.setImageResource(R.drawable.ic_repeat_none);
                    }
                    break;
                case 1:
                    if (repeatIconPageOne != null) {
                        repeatIconPageOne.setImageResource(R.drawable.ic_repeat_one);
                    }
                    break;
                case 2:
                    if (repeatIconPageOne != null) {
                        repeatIconPageOne.setImageResource(R.drawable.ic_repeat_all);
                    }
                    break;
            }
            if (repeatIconPageOne != null) {
                repeatIconPageOne.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Same mapping as updateRepeatIconPageOne, applied to the page-two icon.
         */
        private void updateRepeatIconPageTwo() {
            int repeatMode = MusicUtils.getRepeatMode(EdgeScreenService.this);
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.colorGrayDark);
            if (repeatMode != 0 && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
            }
            switch (repeatMode) {
                case 0:
                    if (repeatIconPageTwo != null) {
                        repeatIconPageTwo.setImageResource(R.drawable.ic_repeat_none);
                    }
                    break;
                case 1:
                    if (repeatIconPageTwo != null) {
                        repeatIconPageTwo.setImageResource(R.drawable.ic_repeat_one);
                    }
                    break;
                case 2:
                    if (repeatIconPageTwo != null) {
                        repeatIconPageTwo.setImageResource(R.drawable.ic_repeat_all);
                    }
                    break;
            }
            if (repeatIconPageTwo != null) {
                repeatIconPageTwo.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Only the colour changes with shuffle: the theme colour when shuffle is on and a theme is
         * found, gray otherwise. The drawable stays the same.
         */
        private void updateShuffleIconPageOne() {
            boolean isShuffle = MusicUtils.isShuffleOn(EdgeScreenService.this);
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.colorGrayDark);
            if (isShuffle && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
            }
            if (shuffleIconPageOne != null) {
                shuffleIconPageOne.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        private void updateShuffleIconPageTwo() {
            boolean isShuffle = MusicUtils.isShuffleOn(EdgeScreenService.this);
            ThemeInfo theme = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.colorGrayDark);
            if (isShuffle && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getColorRes());
            }
            if (shuffleIconPageTwo != null) {
                shuffleIconPageTwo.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Playback controls ignore taps while no song is current. Toggling repeat or shuffle here
         * does not repaint the icon; that happens when codes 4 or 5 reach messageHandler.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the empty area around page one's content closes the panel with the
                // slide-out animation.
                case R.id.parentEdgePager1:
                    hidePanel();
                    break;
                case R.id.ivNextEdge1:
                    if (SongService.currentSong != null) {
                        MusicUtils.playNext(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivPlayEdge1:
                    if (SongService.currentSong != null) {
                        MusicUtils.togglePlayPause(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivPreEdge1:
                    if (SongService.currentSong != null) {
                        MusicUtils.playPrevious(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivFavoriteEdge1:
                    if (SongService.currentSong != null) {
                        toggleFavorite();
                    }
                    break;
                case R.id.ivRepeatEdge1:
                    if (SongService.currentSong != null) {
                        MusicUtils.toggleRepeat(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivShuffleEdge1:
                    if (SongService.currentSong != null) {
                        MusicUtils.toggleShuffle(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivNextEdge2:
                    if (SongService.currentSong != null) {
                        MusicUtils.playNext(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivPlayEdge2:
                    if (SongService.currentSong != null) {
                        MusicUtils.togglePlayPause(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivPreEdge2:
                    if (SongService.currentSong != null) {
                        MusicUtils.playPrevious(EdgeScreenService.this);
                    }
                    break;
                // Hides only the volume popup; the panel stays open.
                case R.id.layoutHideVolume:
                    if (volumeLayout != null) {
                        if (volumeLayout.getVisibility() == View.VISIBLE) {
                            volumeLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.ivFavoriteEdge2:
                    if (SongService.currentSong != null) {
                        toggleFavorite();
                    }
                    break;
                case R.id.ivRepeatEdge2:
                    if (SongService.currentSong != null) {
                        MusicUtils.toggleRepeat(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivShuffleEdge2:
                    if (SongService.currentSong != null) {
                        MusicUtils.toggleShuffle(EdgeScreenService.this);
                    }
                    break;
                // Opens the volume popup and moves the bar to the current music-stream volume, so
                // it shows changes made outside the panel. If the value differs, the bar's
                // listener from bindPageTwo writes that same value back to the stream.
                case R.id.ivVolumeEdge:
                    volumeLayout.setVisibility(View.VISIBLE);
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (audioManager != null) {
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        volumeSeekBar.setProgress(currentVolume);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Creates messageHandler before any page exists. Messages that arrive early reach only the
         * null-checked update paths.
         */
        private EdgePagerAdapter() {
            initMessageHandler();
        }

        /**
         * The tip text must carry an AnimationDrawable as its left compound drawable, because
         * index 0 is cast without a type check. The page listener fades page one while it is
         * dragged: the alpha is 1 minus the offset, so halfway to page two (offset 0.5) it is 0.5.
         */
        private void bindPageOne(ViewGroup layout) {
            parentPageOne = layout.findViewById(R.id.parentEdgePager1);
            layoutPageOne = layout.findViewById(R.id.layoutEdge1);
            tipText = layout.findViewById(R.id.sliding_tip_edge);
            songArtPageOne = layout.findViewById(R.id.ivSongEdge1);
            nextIconPageOne = layout.findViewById(R.id.ivNextEdge1);
            playIconPageOne = layout.findViewById(R.id.ivPlayEdge1);
            prevIconPageOne = layout.findViewById(R.id.ivPreEdge1);
            favoriteIconPageOne = layout.findViewById(R.id.ivFavoriteEdge1);
            repeatIconPageOne = layout.findViewById(R.id.ivRepeatEdge1);
            shuffleIconPageOne = layout.findViewById(R.id.ivShuffleEdge1);
            titlePageOne = layout.findViewById(R.id.tvTitleEdge1);
            AnimationDrawable animationDrawable = (AnimationDrawable) tipText.getCompoundDrawables()[0];
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            edgePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    layoutPageOne.setAlpha(1.0f - positionOffset);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            parentPageOne.setOnClickListener(this);
            // Giving the content block its own listener makes it clickable, so taps on it fall
            // into the default case and do nothing instead of reaching parentPageOne, which would
            // close the panel.
            layoutPageOne.setOnClickListener(this);
            nextIconPageOne.setOnClickListener(this);
            playIconPageOne.setOnClickListener(this);
            prevIconPageOne.setOnClickListener(this);
            favoriteIconPageOne.setOnClickListener(this);
            repeatIconPageOne.setOnClickListener(this);
            shuffleIconPageOne.setOnClickListener(this);
        }

        /**
         * Looks up page two's views, fills the playlist and wires every control to this adapter.
         * The volume bar spans 0 to the music stream's maximum, and the playback bar controls the
         * progress loop. The volume popup's parent gets a listener in the same way as page one's
         * content block, so taps inside the popup stay there.
         */
        private void bindPageTwo(ViewGroup layout) {
            parentPageTwo = layout.findViewById(R.id.parentEdgePager2);
            dialogVolumeParent = layout.findViewById(R.id.parentDialogVolume);
            volumeLayout = layout.findViewById(R.id.layoutEdgeVolume);
            hideVolumeLayout = layout.findViewById(R.id.layoutHideVolume);
            volumeSeekBar = layout.findViewById(R.id.seekBarChangeVolume);
            blurredAlbumArt = layout.findViewById(R.id.album_art_blurred);
            songArtPageTwo = layout.findViewById(R.id.ivSongEdge2);
            titlePageTwo = layout.findViewById(R.id.tvTitleEdge2);
            seekStartText = layout.findViewById(R.id.tvSeekbarEdgeStart);
            seekEndText = layout.findViewById(R.id.tvSeekbarEdgeEnd);
            seekBarPageTwo = layout.findViewById(R.id.seekBarEdge);
            alarmIcon = layout.findViewById(R.id.ivAlarmEdge);
            repeatIconPageTwo = layout.findViewById(R.id.ivRepeatEdge2);
            shuffleIconPageTwo = layout.findViewById(R.id.ivShuffleEdge2);
            prevIconPageTwo = layout.findViewById(R.id.ivPreEdge2);
            playIconPageTwo = layout.findViewById(R.id.ivPlayEdge2);
            nextIconPageTwo = layout.findViewById(R.id.ivNextEdge2);
            volumeIcon = layout.findViewById(R.id.ivVolumeEdge);
            volumeImage1 = layout.findViewById(R.id.imgVolume1);
            volumeImage2 = layout.findViewById(R.id.imgVolume2);
            favoriteIconPageTwo = layout.findViewById(R.id.ivFavoriteEdge2);
            playlistView = layout.findViewById(R.id.rvEdge);

            // The playlist is read once here; later changes come in through MSG_REFRESH_PLAYLIST
            // and reloadSongList.
            songs = MusicUtils.getPlaylistSongs(EdgeScreenService.this);
            songAdapter = new EdgeSongAdapter(EdgeScreenService.this, songs);
            playlistView.setLayoutManager(new LinearLayoutManager(EdgeScreenService.this));
            playlistView.setAdapter(songAdapter);

            parentPageTwo.setOnClickListener(this);
            dialogVolumeParent.setOnClickListener(this);
            hideVolumeLayout.setOnClickListener(this);
            alarmIcon.setOnClickListener(this);
            repeatIconPageTwo.setOnClickListener(this);
            shuffleIconPageTwo.setOnClickListener(this);
            prevIconPageTwo.setOnClickListener(this);
            playIconPageTwo.setOnClickListener(this);
            nextIconPageTwo.setOnClickListener(this);
            volumeIcon.setOnClickListener(this);
            favoriteIconPageTwo.setOnClickListener(this);

            // If any step of the audio setup throws, the error is printed and the volume bar is
            // left without a listener, but the rest of page two is still set up.
            try {
                final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress(currentVolume);

                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar volumeBar, int progress, boolean fromUser) {
                        // Writes every change to the stream, including changes made in code with
                        // setProgress. Flags 0 set the volume without showing the system volume
                        // UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fires for user drags and for the loop's own setProgress calls. In the loop's case
            // the runnable reposts itself only after calling setProgress, so the removal here
            // finds nothing pending and the loop continues. While the user drags, it keeps the
            // loop from moving the thumb under their finger.
            seekBarPageTwo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressHandler.removeCallbacks(progressRunnable);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // If a NullPointerException occurs before the post, the error is printed and
                    // the loop stays stopped until another path restarts it.
                    try {
                        progressHandler.removeCallbacks(progressRunnable);
                        // Song duration is narrowed to int before the bar position is turned into
                        // a playback position. currentTime is stored first, then SongService is
                        // started with the update action, and the loop resumes after 100 ms.
                        long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0L;
                        SongService.currentTime = TimeFormatter.progressToTime(seekBar.getProgress(), (int) duration);
                        startService(new Intent(EdgeScreenService.this, SongService.class).setAction("ACTION_UPDATE_TIME_TASK"));
                        progressHandler.postDelayed(progressRunnable, 100);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            // On each tick it reads the song duration and the player position, using 0 for
            // whichever is missing. The position is clamped to the duration: with position 185000
            // and duration 180000, both labels show the value for 180000. A NullPointerException
            // is printed and skips the repost, which ends the loop.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0L;
                        long position = SongService.mediaPlayer != null ? SongService.mediaPlayer.getCurrentPosition() : 0L;
                        // Keeps the start label from passing the end label.
                        if (position > duration)
                            position = duration;
                        if (seekEndText != null)
                            seekEndText.setText(TimeFormatter.format(duration));
                        if (seekStartText != null)
                            seekStartText.setText(TimeFormatter.format(position));
                        int seekProgress = TimeFormatter.toProgress(position, duration);
                        if (seekBarPageTwo != null)
                            seekBarPageTwo.setProgress(seekProgress);
                        // The repost must come after setProgress, because the seek bar listener
                        // removes pending callbacks whenever the progress changes.
                        if (progressHandler != null)
                            progressHandler.postDelayed(this, 100);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Gives a newly built page two its theme colours; applyColorTints repeats this work
            // when the theme changes.
            ThemeInfo themeInfo = MusicUtils.getThemeInfo(EdgeScreenService.this.getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, themeInfo.getColorRes());
            if (seekBarPageTwo != null) {
                seekBarPageTwo.getProgressDrawable().setColorFilter(
                        color, PorterDuff.Mode.SRC_IN);
                seekBarPageTwo.getThumb().setColorFilter(
                        color, PorterDuff.Mode.SRC_IN);
            }
            tintVolumeControls();
        }

        /**
         * Resets both play icons to ic_pause, the end label to the song's duration (0 with no
         * song) and the start label and bar to position 0. It does not touch the progress loop.
         */
        private void showSongStart() {
            if (playIconPageOne != null)
                playIconPageOne.setImageResource(R.drawable.ic_pause);
            if (playIconPageTwo != null)
                playIconPageTwo.setImageResource(R.drawable.ic_pause);
            long duration = 0;
            if (SongService.currentSong != null)
                duration = SongService.currentSong.getDuration();
            if (seekEndText != null)
                seekEndText.setText(TimeFormatter.format(duration));
            if (seekStartText != null)
                seekStartText.setText(TimeFormatter.format(0L));
            int seekProgress = TimeFormatter.toProgress(0L, duration);
            if (seekBarPageTwo != null)
                seekBarPageTwo.setProgress(seekProgress);
        }

        /**
         * The tip disappears at once, while page one slides right by its own width and fades over
         * 300 ms. The page and the whole panel are set to GONE only in onAnimationEnd, so the
         * animation stays visible. showPanel reverses this with translation 0 and alpha 1.
         */
        private void hidePanel() {
            tipText.setVisibility(View.GONE);
            layoutPageOne.animate().translationX(layoutPageOne.getWidth()).alpha(0).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layoutPageOne.setVisibility(View.GONE);
                            panelLayout.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Runs on MSG_SONG_CHANGED. updateSongInfoPageTwo also restarts the progress loop.
         */
        private void refreshAllViews() {
            updateSongInfoPageOne();
            updateSongInfoPageTwo();
            updateFavoriteTint();
            updateFavoriteTintPageTwo();
        }

        /**
         * Changes only the icons; the progress loop keeps running.
         */
        private void showPauseState() {
            if (playIconPageOne != null)
                playIconPageOne.setImageResource(R.drawable.ic_pause);
            if (playIconPageTwo != null)
                playIconPageTwo.setImageResource(R.drawable.ic_pause);
        }

        /**
         * Restarts the progress loop with exactly one pending copy.
         */
        private void showPlayState() {
            if (playIconPageOne != null)
                playIconPageOne.setImageResource(R.drawable.ic_play);
            if (playIconPageTwo != null)
                playIconPageTwo.setImageResource(R.drawable.ic_play);
            if (progressHandler != null && progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, 100L);
            }
        }

        /**
         * Refills the shared list in place and then tells songAdapter that its data changed.
         */
        private void reloadSongList() {
            songs.clear();
            songs.addAll(MusicUtils.getPlaylistSongs(EdgeScreenService.this));
            songAdapter.notifyDataSetChanged();
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity is the whole test.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Always two pages, matching positions 0 and 1 in instantiateItem.
            return 2;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Acts only on views that hidePanel left GONE, so calling it on every touch of the icon is
         * harmless. Visibility comes back in onAnimationEnd, after translation and alpha have
         * reached 0 and 1. If page one was never hidden, nothing is animated.
         */
        void showPanel() {
            if (tipText != null && tipText.getVisibility() == View.GONE)
                tipText.setVisibility(View.VISIBLE);
            if (layoutPageOne != null && layoutPageOne.getVisibility() == View.GONE)
                layoutPageOne.animate().translationX(0).alpha(1).setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                layoutPageOne.setVisibility(View.VISIBLE);
                            }
                        });
        }

        /**
         * The theme colour here is the entry of MusicUtils.getThemes at the index stored in
         * PrefUtils, so the stored index must be within that list. Each page is inflated, bound,
         * filled with the current state, added to the container and returned as its own key.
         * Positions other than 0 and 1 return null, and getCount never asks for them.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(EdgeScreenService.this);
            ArrayList<ThemeInfo> themeInfoList = MusicUtils.getThemes();
            int themeIndex = PrefUtils.getThemeIndex(EdgeScreenService.this);
            ThemeInfo themeInfo = themeInfoList.get(themeIndex);
            int color = ContextCompat.getColor(EdgeScreenService.this, themeInfo.getColorRes());
            if (position == 0) {
                pageOneLayout = (ViewGroup) layoutInflater.inflate(R.layout.layout_edge_pager_1, container, false);
                bindPageOne(pageOneLayout);
                updateSongInfoPageOne();
                updateShuffleIconPageOne();
                updateRepeatIconPageOne();
                updateFavoriteTint();
                container.addView(pageOneLayout);
                if (playIconPageOne != null)
                    playIconPageOne.setColorFilter(
                            color, PorterDuff.Mode.SRC_IN);
                return pageOneLayout;
            } else if (position == 1) {
                pageTwoLayout = (ViewGroup) layoutInflater.inflate(R.layout.layout_edge_pager_2, container, false);
                bindPageTwo(pageTwoLayout);
                updateSongInfoPageTwo();
                updateShuffleIconPageTwo();
                updateRepeatIconPageTwo();
                updateFavoriteTintPageTwo();
                // updateSongInfoPageTwo has already posted the runnable; removing it first keeps a
                // single pending copy.
                if (SongService.currentSong != null && progressHandler != null && progressRunnable != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler.postDelayed(progressRunnable, 100L);
                }
                container.addView(pageTwoLayout);
                return pageTwoLayout;
            }
            return null;
        }
    }

    /**
     * From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
     * TYPE_PHONE. The draw-over-other-apps permission must already be granted, or addView throws.
     * The panel window is added hidden so it covers nothing until the icon is touched. findViews
     * must run before setupListeners, because the listeners use edgeIconImage and pagerAdapter.
     */
    @SuppressLint("InflateParams")
    private void setupWindows() {
        int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        iconLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        iconLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        iconLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        panelLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                windowType, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        panelLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The null root is allowed because WindowManager supplies the layout params when the view
        // is added.
        iconView = layoutInflater.inflate(R.layout.layout_edge_screen_1, null);
        windowManager.addView(iconView, iconLayoutParams);
        panelLayout = (BackButtonAwareLayout) layoutInflater.inflate(R.layout.layout_edge_screen_2, null);
        panelLayout.setVisibility(View.GONE);
        windowManager.addView(panelLayout, panelLayoutParams);

        findViews();
        setupListeners();
    }

    /**
     * The icon uses a touch listener that returns true, so every touch event it receives, not only
     * a completed tap, makes the panel visible and calls showPanel. The back button hides the
     * panel without the slide animation and returns to page one, so the next open starts there.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // Chạm vào biểu tượng ở cạnh màn hình để mở bảng điều khiển
        edgeIconImage.setOnTouchListener((view, motionEvent) -> {
            panelLayout.setVisibility(View.VISIBLE);
            pagerAdapter.showPanel();
            DebugLog.log("edge icon touched, panel shown");
            return true;
        });

        // Nút quay lại ẩn bảng điều khiển và trở về trang đầu
        panelLayout.setBackButtonListener(() -> {
            panelLayout.setVisibility(View.GONE);
            edgePager.setCurrentItem(0);
        });
    }

    // Thiết lập màu sắc của icon
    private void applyIconTint() {
        // Runs once from findViews and again on MSG_REFRESH_THEME, skipping the tint while the
        // icon view is missing.
        ThemeInfo themeInfo = MusicUtils.getThemeInfo(getApplicationContext());
        if (edgeIconImage != null)
            edgeIconImage.setColorFilter(
                    ContextCompat.getColor(this, themeInfo.getColorRes()), PorterDuff.Mode.SRC_IN);
    }

    /*
     * Ánh xạ các view*/
    private void findViews() {
        // Building the adapter here also creates messageHandler. The pager asks the adapter for
        // its pages when it lays out.
        edgeIconImage = iconView.findViewById(R.id.ivEdgeIconImage);

        edgePager = panelLayout.findViewById(R.id.viewpagerEdge);
        pagerAdapter = new EdgePagerAdapter();
        edgePager.setAdapter(pagerAdapter);
        applyIconTint();
    }

    /**
     * Removes both overlay windows. Any exception is printed and not rethrown, so onDestroy goes
     * on to stop the loop and clear the handler.
     */
    public void removeViews() {
        try {
            if (windowManager != null) {
                if (iconView != null) {
                    windowManager.removeView(iconView);
                }
                if (panelLayout != null) {
                    windowManager.removeView(panelLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
