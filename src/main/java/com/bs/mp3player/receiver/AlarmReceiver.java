/*
 * When the alarm fires, asks SongService to pause, clears the stored alarm flag, then tells the
 * main screen to redraw its alarm icon; the service acts on the pause only if something is
 * playing.
 */
package com.bs.mp3player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.activity.MainActivity;

import app.music.player.helper.MusicUtils;
import app.music.player.util.PrefUtils;

/**
 * Sleep timer: pauses playback, turns the timer off and updates the alarm icon.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SongService.class).setAction("ACTION_PAUSE"));
        PrefUtils.setAlarmOn(context, false);
        MusicUtils.sendMessage(MainActivity.MSG_UPDATE_ALARM_ICON, -1);
    }
}
