package host;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.bs.mp3player.service.SongService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device around the app: registers the media store, allows overlay windows, and
 * does what the system does with the services the app starts and stops and the alarms it sets.
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
    private static final Set<AudioEffect> EFFECTS = Collections.newSetFromMap(new IdentityHashMap<>());

    private Host() {
    }

    /** Call once per test, before the app reads the media store; context is the application. */
    public static void install(Context context) {
        SERVICES.clear();
        EFFECTS.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Runs the main looper, then creates, starts and stops services as asked, until all is still. */
    @SuppressWarnings("unchecked")
    public static void settle(Application app) {
        ShadowApplication shadow = shadowOf(app);
        boolean busy = true;
        while (busy) {
            ShadowLooper.idleMainLooper();
            busy = false;
            for (Intent intent; (intent = shadow.getNextStartedService()) != null; busy = true) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = SERVICES.get(name);
                if (controller == null) {
                    try {
                        controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    SERVICES.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
            for (Intent intent; (intent = shadow.getNextStoppedService()) != null; busy = true) {
                ServiceController<? extends Service> controller = SERVICES.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
        }
        equipEffects();
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** A device's effects start with a level range and levels; Robolectric's know only what was set (the player's). */
    private static void equipEffects() {
        for (AudioEffect effect : new AudioEffect[]{SongService.equalizer, SongService.bassBoost, SongService.virtualizer}) {
            if (effect == null || !EFFECTS.add(effect)) continue;
            if (effect instanceof Equalizer) {
                Equalizer equalizer = (Equalizer) effect;
                equalizer.setParameter(1, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                        .putShort((short) -1500).putShort((short) 1500).array());
                for (short band = 0; band < equalizer.getNumberOfBands(); band++) equalizer.setBandLevel(band, (short) 0);
            } else if (effect instanceof BassBoost) {
                ((BassBoost) effect).setStrength((short) 0);
            } else if (effect instanceof Virtualizer) {
                ((Virtualizer) effect).setStrength((short) 0);
            }
        }
    }

    /** Fires every alarm the app has set, as if its time had come. */
    public static void fireAlarms(Application app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null; ) {
            alarms.fireAlarm(alarm);
        }
        settle(app);
    }

    /** The running instance of a service class, or null. */
    public static Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = SERVICES.get(type.getName());
        return controller == null ? null : controller.get();
    }
}
