/*
 * Lists the themes from MusicUtils.getThemes, one row each, labelled from NAMES and backed by that
 * theme's colour resource. A tap stores the row position as the theme index through PrefUtils. It
 * then sends the main activity's theme-update message and the edge screen service's theme-refresh
 * message through MusicUtils.sendMessage. The row position serves both as the stored theme index
 * and as the index into NAMES, so both lists must keep the same order.
 */
package app.music.player.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.music.player.util.PrefUtils;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.ThemeInfo;
import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.ui.activity.MainActivity;

import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Theme page: one row per theme in its colour; a tap stores the theme and tells both handlers.
 */
public class ThemeSettingsFragment extends BaseFragment {

    /**
     * Label resources by row position: entry i names the theme at index i of getThemes.
     */
    private static final int[] NAMES = {R.string.theme_1, R.string.theme_2, R.string.theme_3, R.string.theme_4};

    @Override
    protected String getTitle() {
        return getString(R.string.themes);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new ThemeAdapter(MusicUtils.getThemes());
    }

    private void pickTheme(int index) {
        // The index is written before the messages go out, so a handler that reads
        // PrefUtils.getThemeIndex on receipt already sees it; apply updates the in-memory value at
        // once.
        PrefUtils.setThemeIndex(requireContext(), index);
        MusicUtils.sendMessage(MainActivity.MSG_UPDATE_THEME, EdgeScreenService.MSG_REFRESH_THEME);
    }

    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ThemeInfo> themes;

        ThemeAdapter(List<ThemeInfo> themes) {
            this.themes = themes;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_theme, parent, false);
            // An empty anonymous subclass is enough because ViewHolder is abstract and the row's
            // views are found again through itemView when binding.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            // The listener is set once per holder and reads the position at tap time, so a
            // recycled holder picks the theme it currently shows.
            view.setOnClickListener(v -> {
                // NO_POSITION occurs while a row is being removed or before a data change is laid
                // out; taps at such moments are dropped.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    pickTheme(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tvThemeName)).setText(NAMES[position]);
            // The colour resource is resolved against the row's own context, so each row shows its
            // theme's colour as the background.
            holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.getContext(), themes.get(position).getColorRes()));
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }
}
