/*
 * Drives the app from system properties instead of fixed assertions. launch optionally seeds the
 * media store, launches with the storage permission denied and the given intent action, then runs
 * each listed action and dumps the screen after it. act parses one action of the form
 * name:id:argument, find turns a resource entry name into a view, and the two print methods write
 * out started activities, visible text, progress values, icons and the latest toast. Nothing here
 * asserts.
 */
package musicplayer.voice.sound.hdvoice.promusic;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bs.mp3player.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches MainActivity with the media store filled from
 * -Dmusic.dir, runs the -Dactions given, and prints what the screen shows after each.
 */
public class Launch extends AppCase {

    @Test
    public void launch() {
        String dir = System.getProperty("music.dir");
        if (dir != null) {
            System.out.println("Scanned " + host.MediaScanner.scan(app, new File(dir)) + " songs from " + dir);
        }
        // a first start: the app asks for the storage permission
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A missing intent property leaves the intent with a null action.
        Intent intent = new Intent(app, MainActivity.class).setAction(System.getProperty("intent"));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        frames();
        for (String permission : allowPermissions()) {
            System.out.println("permission: " + permission + " allowed");
        }
        print("start");
        // With no actions property the empty default splits into one blank entry, which is
        // skipped, so only the start dump is printed.
        String actions = System.getProperty("actions", "");
        // Blank entries are skipped, and each action is split on its first two colons only, so the
        // third part may itself hold colons, as the nested form seek:ID:K:N needs.
        for (String action : actions.split(";")) {
            if (!action.trim().isEmpty()) {
                act(action.trim().split(":", 3));
                frames();
                print(action.trim());
            }
        }
    }

    private void act(String[] a) {
        switch (a[0]) {
            case "click":
                View v = find(a[1]);
                // performClick returns false when no click listener is set; a bare ACTION_DOWN
                // then reaches views that react to touches instead.
                if (!v.performClick()) {
                    long t = android.os.SystemClock.uptimeMillis();
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                }
                break;
            case "row":
            case "hold":
                // row and hold both name a list and an adapter position; hold passes true so the
                // row gets a long press.
                row(find(a[1]).getId(), Integer.parseInt(a[2]), a[0].equals("hold"));
                break;
            case "type":
                ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
                break;
            case "page":
                ((ViewPager) find(a[1])).setCurrentItem(Integer.parseInt(a[2]));
                break;
            case "back":
                // back:ID sends the key to the root of the window holding that view, which reaches
                // overlay windows; plain back goes to an open dialog first and otherwise to the
                // activity.
                if (a.length > 1) {
                    View root = find(a[1]).getRootView();
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                // wait:N advances the main looper by N milliseconds so delayed posts can run.
                ShadowLooper.idleMainLooper(Long.parseLong(a[1]), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            case "alarm":
                Host.fireAlarms(app);
                break;
            case "seek":
                // seek:ID:N, or seek:ID:K:N for the SeekBar that is child K of ID (the equalizer's
                // bands): a finger takes the thumb, drags it to N and lets go
                String[] to = a[2].split(":");
                // For seek:layoutEqualizer:1:300, a[2] is 1:300 and to is [1, 300], so the bar is
                // child 1 of that layout and the target is 300; for seek:ID:N, to has one element
                // and the named view is the bar itself.
                SeekBar bar = (SeekBar) (to.length > 1 ? ((ViewGroup) find(a[1])).getChildAt(Integer.parseInt(to[0])) : find(a[1]));
                float from = thumbX(bar, bar.getProgress());
                float at = thumbX(bar, Float.parseFloat(to[to.length - 1]));
                long t = android.os.SystemClock.uptimeMillis();
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 1, 0));
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, at, 1, 0));
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at, 1, 0));
                break;
            case "notification":
                tapNotification();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    /**
     * Maps a progress value to an x on the track: left padding plus the inner width times progress
     * over max. With padding 10 on each side, width 220 and max 100, progress 50 gives 10 + 200 *
     * 50 / 100 = 110.
     */
    private static float thumbX(SeekBar bar, float progress) {
        return bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / bar.getMax();
    }

    /**
     * Looks the name up as an id resource of the app's package; an unknown name yields 0, which is
     * passed on to the int lookup.
     */
    private View find(String name) {
        return find(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private void print(String step) {
        System.out.println("=== " + step + (activity.isFinishing() ? " (activity finished)" : ""));
        // Drains every activity started since the last dump, so each start is printed once; for a
        // chooser, the text shown comes from the intent it wraps.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // a chooser shows the intent it offers
            Intent shown = started.hasExtra(Intent.EXTRA_INTENT) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            String text = shown.getStringExtra(Intent.EXTRA_TEXT);
            System.out.println("started: " + started.getAction() + (text != null ? " " + text : ""));
        }
        for (View root : windows()) {
            if (root.isShown()) print(root, "");
        }
        // The toast record is reset after printing, so the same toast is not printed again at the
        // next step.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private void print(View v, String parentId) {
        // A view that is not visible, fully transparent or wholly off screen is skipped along with
        // all of its children.
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0 || !v.getGlobalVisibleRect(new Rect())) return;
        // Only ids in the app's 0x7f package range are named; other views, including those with no
        // id, are labelled with the nearest named ancestor's id.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : parentId;
        // CompoundButtons add [on] or [off], and newlines are flattened so each view prints on one
        // line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String checked = v instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) v).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(id + ": " + ((TextView) v).getText().toString().replace('\n', ' ') + checked);
        } else if (v instanceof android.widget.ProgressBar) {
            System.out.println(id + ": [" + ((android.widget.ProgressBar) v).getProgress() + "/" + ((android.widget.ProgressBar) v).getMax() + "]");
        } else if (v instanceof ImageView && v.getId() > 0 && id.equals(app.getResources().getResourceEntryName(v.getId()))) {
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            if (res > 0) System.out.println(id + ": <" + app.getResources().getResourceEntryName(res) + ">");
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // a page stacked over its siblings with a background of its own hides them
            int first = 0;
            Rect all = new Rect();
            Rect child = new Rect();
            v.getGlobalVisibleRect(all);
            // Index 0 is never a candidate. The last shown child with a background whose visible
            // rect contains the group's becomes the first to print, so for children 0, 1 and 2
            // where 2 covers the group, only 2 is printed.
            for (int i = 1; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                if (c.isShown() && c.getBackground() != null && c.getGlobalVisibleRect(child) && child.contains(all)) first = i;
            }
            for (int i = first; i < group.getChildCount(); i++) print(group.getChildAt(i), id);
        }
    }
}
