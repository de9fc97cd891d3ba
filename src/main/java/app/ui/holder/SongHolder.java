package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.mp3player.bean.Song;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.music.player.util.FileUtils;
import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * ViewHolder for one song row: title, artist and album art.
 */
class SongHolder extends RecyclerView.ViewHolder{

    // Album art of the Songs
    ImageView albumArtView;

    // Title of the Song
    TextView titleView;

    // Artist name
    TextView artistView;

        /**
         * Looks the three views up once per inflated row, so each bind only sets their content.
         */
        SongHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitleMulti);
        artistView = itemView.findViewById(R.id.tvArtistMulti);
        albumArtView = itemView.findViewById(R.id.imgSongMulti);
    }

    /**
     * Load all the data.
     */
    // this will bind songs
    static void bindSong(SongHolder holder, Song item, Context context) {
        holder.titleView.setText(item.getTitle());
        holder.artistView.setText(item.getArtist());

        // The default song icon stays in the view until Glide delivers the album art.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default);

        // Load the album art with Glide
        // Without an album id, the art is loaded through the song file
        if (item.getAlbumId() == 0){
            Glide.with(context).load(FileUtils.getAlbumArtFile(item.getPath())).apply(options).into(holder.albumArtView);
        } else {
            Glide.with(context).load(FileUtils.getAlbumArt(item.getAlbumId())).apply(options).into(holder.albumArtView);
        }

    }

}
