/*
 * Shows playlist names for choosing a playlist, leaving out the one whose id equals excludedId.
 * The constructor copies the kept playlists into the adapter's own list, so later changes to the
 * caller's list do not show. A tap passes the row's playlist to the listener given through
 * setOnPickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.mp3player.bean.Playlist;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Playlist names, one a row; a tap hands the playlist to the pick listener.
 */
public class PlaylistPickerAdapter extends RecyclerView.Adapter<PlaylistPickerAdapter.PlaylistViewHolder> {

    private Context context;
    /**
     * The adapter's own copy, filled once in the constructor; bind, count and click all read it.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private OnPickListener pickListener;

    /**
     * The playlist whose id is excludedId is left out; -123 matches none.
     */
    public PlaylistPickerAdapter(Context context, List<Playlist> playlists, int excludedId) {
        this.context = context;
        for (Playlist playlist : playlists) {
            // Every other playlist is kept in its input order.
            if (playlist.getId() != excludedId) {
                this.playlists.add(playlist);
            }
        }
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public PlaylistPickerAdapter setOnPickListener(OnPickListener listener) {
        pickListener = listener;
        return this;
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the constructor's context; attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new PlaylistViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.adapter_playlist_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        holder.nameView.setText(playlists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public interface OnPickListener {
        void onPlaylistPicked(Playlist playlist);

        void onNewPlaylistClick();
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvPlaylistName);
            // The holder is its own click listener, set once when the holder is created.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so a recycled holder reports the playlist it
            // currently shows; taps during removal give NO_POSITION and are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                pickListener.onPlaylistPicked(playlists.get(position));
            }
        }
    }
}
