/*
 * Binds a list of songs to rows showing title, artist and formatted duration, and starts playback
 * when a row is tapped. Each view holder is its own row click listener. On a tap it reads its
 * current adapter position and hands the adapter's list and that index to the static play method.
 * That method makes the tapped song current, loads it, installs the whole list as the queue,
 * records the index and starts playback. The adapter keeps the list reference it was given, so its
 * owner's later changes show after a notify call.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.music.player.util.PlayerUtils;
import app.music.player.util.TimeFormatter;

import com.bs.mp3player.bean.Song;
import com.bs.mp3player.service.SongService;

import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

public class EdgeSongAdapter extends RecyclerView.Adapter<EdgeSongAdapter.EdgeSongViewHolder> {

    private static final String TAG = "EdgeSongAdapter";

    private Context mContext;
    // songs shown by this adapter
    private List<Song> mSongs;

    public EdgeSongAdapter(Context context, List<Song> songs) {
        mContext = context;
        mSongs = songs;
    }

    @Override
    public void onBindViewHolder(EdgeSongViewHolder holder, int position) {
        Song song = mSongs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        holder.durationView.setText(TimeFormatter.format(song.getDuration()));
    }

    @Override
    public EdgeSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View v = inflater.inflate(R.layout.adapter_edge_songs, parent, false);

        return new EdgeSongViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    public class EdgeSongViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleView;
        public TextView artistView;
        public TextView durationView;

        public EdgeSongViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitleAdapterEdge);
            artistView = itemView.findViewById(R.id.tvArtistAdapterEdge);
            durationView = itemView.findViewById(R.id.tvTimeAdapterEdge);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // If clicked on invalid item, do nothing
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Passes the adapter's own list, so tapping the fourth row queues every song shown and
            // starts at index 3.
            play(mContext, mSongs, position);
        }
    }

    /**
     * Plays songs[position] with the whole list as the queue; the search page's tap does the same.
     */
    public static void play(Context context, List<Song> songs, int position) {
        Song song = songs.get(position);
        // update the current song
        SongService.currentSong = song;

        MusicUtils.playSong(context, song);

        // The index given to setPosition below refers to this same list, so queue and position
        // must come from the same songs argument to point at the tapped song.
        MusicUtils.setQueue(context, songs);

        PlayerUtils.setPosition(context, position);

        // Playback is started only after the current song, queue and position have all been set.
        MusicUtils.startPlayback(context);
    }
}
