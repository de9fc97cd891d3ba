/*
 * Builds the equalizer screen from SongService's static effects: each equalizer band gets a seek
 * bar added at run time, while bass boost and virtualizer use bars from the layout. Each bar
 * starts at its effect's current level, and listen forwards only user moves, so setting that start
 * position writes nothing back. A null effect leaves its bar without a listener.
 */
package com.bs.mp3player.equalizer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.service.SongService;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Equalizer overlay: a seek bar per band of SongService's equalizer, one for bass boost and one
 * for the virtualizer.
 */
public class EqualizerFragment extends Fragment {

    /**
     * The layout id goes to the Fragment constructor, so the base class inflates it and no
     * onCreateView is needed.
     */
    public EqualizerFragment() {
        super(R.layout.fragment_equalizer);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        LinearLayout layoutEqualizer = view.findViewById(R.id.layoutEqualizer);
        SeekBar seekBarBass = view.findViewById(R.id.seekBarBass);
        SeekBar seekBarVirtualizer = view.findViewById(R.id.seekBarVirtualizer);
        Equalizer equalizer = SongService.equalizer;
        if (equalizer != null) {
            // The range is {min, max}; bars start at 0, so levels are shifted by min, e.g. range
            // {-1500, 1500} gives max 3000, and level 0 shows at progress 1500.
            short[] range = equalizer.getBandLevelRange();
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // The loop variable changes, so the lambda captures this per-band copy.
                short current = band;
                SeekBar bar = new SeekBar(requireContext());
                bar.setMax(range[1] - range[0]);
                bar.setProgress(equalizer.getBandLevel(band) - range[0]);
                // Reads SongService.equalizer when the bar moves, so it acts on whatever equalizer
                // the service holds at that time.
                listen(bar, progress -> SongService.equalizer.setBandLevel(current, (short) (progress + range[0])));
                layoutEqualizer.addView(bar, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Both strengths run 0 to 1000, so progress maps straight to strength.
        seekBarBass.setMax(1000);
        seekBarVirtualizer.setMax(1000);
        if (SongService.bassBoost != null) {
            seekBarBass.setProgress(SongService.bassBoost.getRoundedStrength());
            listen(seekBarBass, progress -> SongService.bassBoost.setStrength((short) progress));
        }
        if (SongService.virtualizer != null) {
            seekBarVirtualizer.setProgress(SongService.virtualizer.getRoundedStrength());
            listen(seekBarVirtualizer, progress -> SongService.virtualizer.setStrength((short) progress));
        }
        applyTheme();
    }

    /**
     * Can be called again after a theme change; does nothing once the view is gone.
     */
    public void applyTheme() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.tvEqualizerTitle).setBackgroundColor(BaseFragment.themeColor(requireContext()));
        }
    }

    /**
     * Applies the user's moves of the bar to its effect.
     */
    private static void listen(SeekBar bar, ProgressAction action) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls arrive here too, with fromUser false, and are ignored.
                if (fromUser) {
                    action.apply(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private interface ProgressAction {
        void apply(int progress);
    }
}
