/*
 * Runs playback as a started service: onStartCommand maps each intent action to play, toggle,
 * skip, pause, seek or an effect rebuild, and each change is reported to the UI through
 * MusicUtils.sendMessage. Player, current song and effects are public statics that other screens,
 * such as the equalizer, read and use directly. One MediaPlayer is reused between songs. The queue
 * and position live in MusicUtils and PlayerUtils storage and are read fresh on each call, so
 * play, skip and onCompletion act on the stored state.
 */
package com.bs.mp3player.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;

import com.bs.mp3player.bean.Song;
import com.bs.mp3player.ui.activity.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.music.player.helper.MusicUtils;
import app.music.player.util.AppUtils;
import app.music.player.util.PlayerUtils;
import app.music.player.util.ToastUtils;
import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Plays the queue with a MediaPlayer and the three audio effects; commands arrive as intent actions.
 */
public class SongService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Set by play before the file is opened; also serves as the one-song queue when the stored
     * queue is empty.
     */
    public static Song currentSong;
    // true while playing
    public static boolean isPlaying;
    /**
     * Null until the first play and again after release; when not null it holds a prepared player
     * that can be paused or started.
     */
    public static MediaPlayer mediaPlayer;
    // seek target (ms) for ACTION_UPDATE_TIME_TASK
    public static int currentTime;
    /**
     * Attached to the player's audio session; each is null when it could not be created or after
     * release.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static Virtualizer virtualizer;

    private Random random = new Random();

    /**
     * Runs in the foreground, so that playback and the sleep timer go on with the app in the
     * background; a tap on the notification opens the expanded player.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground start comes first, before any command is handled.
        AppUtils.startForeground(this, 181, "MusicPlayer", getString(R.string.app_name), "ACTION_WIDGET_STANDARD");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service is driven only by started intents, so binding gives no
        // interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "ACTION_PLAY":
                playStored();
                break;
            case "ACTION_TOGGLE":
                // With no player yet, toggle starts the stored queue, so the first tap on play
                // works from a cold start.
                if (mediaPlayer == null) {
                    playStored();
                } else if (isPlaying) {
                    pause();
                } else {
                    // Resumes the paused player at its current position instead of preparing the
                    // song again.
                    mediaPlayer.start();
                    isPlaying = true;
                    MusicUtils.sendMessage(MainActivity.MSG_PLAYING, MainActivity.MSG_PLAYING);
                }
                break;
            case "ACTION_NEXT":
                skip(1);
                break;
            case "ACTION_PREVIOUS":
                skip(-1);
                break;
            case "ACTION_PAUSE":
                // The check keeps a second pause, e.g. from the sleep timer, from reaching the
                // player or sending another paused message.
                if (isPlaying && mediaPlayer != null) {
                    pause();
                }
                break;
            case "ACTION_UPDATE_TIME_TASK":
                if (mediaPlayer != null) {
                    // The caller must set currentTime, in ms, before sending this action.
                    mediaPlayer.seekTo(currentTime);
                }
                break;
            case "ACTION_REFRESH_EQUALIZER":
                // Also runs with no player, in which case the effects are made on session 0, the
                // global output mix.
                buildEffects();
                MusicUtils.sendMessage(MainActivity.MSG_UPDATE_EQUALIZER, -1);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Callers must have checked that mediaPlayer is not null.
     */
    private void pause() {
        mediaPlayer.pause();
        isPlaying = false;
        MusicUtils.sendMessage(MainActivity.MSG_PAUSED, MainActivity.MSG_PAUSED);
    }

    /**
     * Plays the queue at the stored position; an empty queue becomes the current song alone.
     */
    private void playStored() {
        List<Song> queue = MusicUtils.getPlaylistSongs(this);
        int position = PlayerUtils.getPosition(this);
        if (queue.isEmpty()) {
            // With neither a queue nor a current song there is nothing to play, and no message is
            // sent.
            if (currentSong == null) {
                return;
            }
            // The one-song queue is stored, because play looks its song up by index in the stored
            // queue.
            MusicUtils.setQueue(this, Collections.singletonList(currentSong));
            position = 0;
        } else if (position < 0 || position >= queue.size()) {
            // A stale stored position, e.g. 5 in a 3-song queue, restarts at 0.
            position = 0;
        }
        play(position);
    }

    /**
     * Moves by step (shuffle: a random other song); past either end it wraps only with repeat
     * all. Returns false when there is no song to move to.
     */
    private boolean skip(int step) {
        int size = MusicUtils.getPlaylistSongs(this).size();
        if (size == 0) {
            return false;
        }
        int position = PlayerUtils.getPosition(this);
        int target;
        // Shuffle needs two songs to pick a different one; a single song falls through to the step
        // case.
        if (MusicUtils.isShuffleOn(this) && size > 1) {
            do {
                // Draws again until the target differs from the current position; with two songs
                // this is the other one.
                target = random.nextInt(size);
            } while (target == position);
        } else {
            target = position + step;
            if (target < 0 || target >= size) {
                // Mode 2 wraps: in a 3-song queue, position 2 with step 1 gives 3, then (3+3)%3 =
                // 0; position 0 with step -1 gives -1, then 2.
                if (MusicUtils.getRepeatMode(this) != 2) {
                    return false;
                }
                target = (target + size) % size;
            }
        }
        play(target);
        return true;
    }

    private void play(int index) {
        List<Song> queue = MusicUtils.getPlaylistSongs(this);
        // An index outside the queue changes nothing.
        if (index < 0 || index >= queue.size()) {
            return;
        }
        Song song = queue.get(index);
        // Position and song are stored and announced before the file is opened, so the UI shows
        // the new song even if it fails to play.
        PlayerUtils.setPosition(this, index);
        currentSong = song;
        MusicUtils.sendMessage(MainActivity.MSG_UPDATE_SONG_INFO, MainActivity.MSG_UPDATE_SONG_INFO);
        // One player is reset between songs, so its audio session and the effects on it, with the
        // levels the user set, carry over; a new player gets new effects.
        boolean newPlayer = mediaPlayer == null;
        try {
            if (newPlayer) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            // After reset the player is idle, so stream type, data source and prepare must be set
            // again, in this order, before start.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(song.getPath());
            // prepare is synchronous: it blocks the main thread until the file is ready or throws.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
        } catch (Exception e) {
            // the file cannot be played: report it and stay stopped
            releasePlayer();
            // The released player is null now, so the next play creates one and rebuilds the
            // effects; the old effects are only released by that rebuild.
            isPlaying = false;
            ToastUtils.show(this, getString(R.string.error));
            MusicUtils.sendMessage(MainActivity.MSG_PAUSED, MainActivity.MSG_PAUSED);
            return;
        }
        isPlaying = true;
        if (newPlayer) {
            buildEffects();
        }
        MusicUtils.playSong(this, song);
        MusicUtils.sendMessage(MainActivity.MSG_UPDATE_PLAYER_UI, MainActivity.MSG_UPDATE_PLAYER_UI);
        MusicUtils.sendMessage(MainActivity.MSG_PLAYING, MainActivity.MSG_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Mode 1 replays the same position; otherwise skip moves on, and a false return means the
        // end was reached without wrapping.
        if (MusicUtils.getRepeatMode(this) == 1) {
            play(PlayerUtils.getPosition(this));
        } else if (!skip(1)) {
            // end of the queue
            isPlaying = false;
            MusicUtils.sendMessage(MainActivity.MSG_PAUSED, MainActivity.MSG_PAUSED);
            MusicUtils.sendMessage(MainActivity.MSG_STOP_PROGRESS, -1);
        }
    }

    /**
     * Rebuilds the effects on the player's audio session; one that cannot be made stays null.
     */
    private void buildEffects() {
        releaseEffects();
        // Releasing first keeps only one set of effects alive; without a player the session is 0.
        int session = mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        try {
            // Each effect has its own try, so a failure in one leaves the others working.
            equalizer = new Equalizer(0, session);
            equalizer.setEnabled(true);
        } catch (Exception e) {
            equalizer = null;
        }
        try {
            bassBoost = new BassBoost(0, session);
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            bassBoost = null;
        }
        try {
            virtualizer = new Virtualizer(0, session);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            virtualizer = null;
        }
    }

    private void releaseEffects() {
        // Each released effect is set to null, so readers such as the equalizer screen see it is
        // gone.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // isPlaying is cleared so that the statics do not report playback after the service ends;
        // currentSong keeps its value.
        stopForeground(true);
        releasePlayer();
        releaseEffects();
        isPlaying = false;
        super.onDestroy();
    }
}
