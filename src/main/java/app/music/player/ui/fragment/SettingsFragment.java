/*
 * Offers one switch for the edge screen service, initially set from whether that service is
 * running. Turning it off stops the service. Turning it on starts the service below API 23 or when
 * overlays are already allowed; otherwise the switch is reset and the system overlay-permission
 * screen opens.
 */
package app.music.player.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.music.player.util.AppUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.service.EdgeScreenService;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Settings page: a switch that starts or stops the edge screen, asking for the overlay permission
 * first where it is missing.
 */
public class SettingsFragment extends Fragment {

    public SettingsFragment() {
        super(R.layout.fragment_settings);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Context context = requireContext();
        SwitchCompat swEdgeScreen = view.findViewById(R.id.swEdgeScreen);
        // Set before the listener is attached, so the initial state neither starts nor stops the
        // service.
        swEdgeScreen.setChecked(AppUtils.isServiceRunning(context, EdgeScreenService.class));
        swEdgeScreen.setOnCheckedChangeListener((button, checked) -> {
            Intent service = new Intent(context, EdgeScreenService.class);
            if (!checked) {
                context.stopService(service);
            } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                // Off again: the user turns it on once the permission is granted.
                button.setChecked(false);
                // The package: URI opens the overlay setting for this app in particular.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())));
            } else {
                context.startService(service);
            }
        });
        applyTheme();
    }

    public void applyTheme() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.tvSettingsTitle).setBackgroundColor(BaseFragment.themeColor(requireContext()));
        }
    }
}
