/*
 * Lists genres with a cover taken from each genre's first song, an accent-colored strip and the
 * genre name. A tap opens the genre's fragment inside MainActivity. A long press builds a dialog
 * from the dialog_function_folder layout and hides its art, rename and delete rows. The remaining
 * options shuffle, play next or queue a copy of the genre's songs. The cover is album art by album
 * id or art read through the song's file path, with a default drawable when there is no first
 * song.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.GenreFragment;
import app.music.player.util.FileUtils;

import com.bs.mp3player.bean.Genres;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.ui.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    private List<Genres> genres;
    private Context context;

    public GenreAdapter(Context context, List<Genres> genres) {
        this.context = context;
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {
        Genres genre = genres.get(position);
        // Disk and memory caching are both off, so the cover is fetched again on every bind; the
        // placeholder shows while it loads.
        RequestOptions options = new RequestOptions().
                centerCrop().
                placeholder(R.drawable.ic_songs_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);
        // cover
        List<Song> songList = genre.getSongs();
        //if the list has songs, load the art of the first one
        if (songList != null && songList.size() > 0) {
            // With a null or empty song list, the row shows the default cover (below).
            Song song = songList.get(0);
            //no song: show the default cover
            if (song == null) {
                // A null first song gets the default cover without the options, so no centerCrop
                // is applied to it.
                Glide.with(context).load(R.drawable.ic_songs_default).into(holder.coverView);
            } else if (song.getAlbumId() == 0) {
                //without an album id, the art is loaded through the song file
                Glide.with(context).load(FileUtils.getAlbumArtFile(song.getPath()))
                        .apply(options).into(holder.coverView);
            } else {
                // For example a first song with album id 42 loads the art for album 42, while one
                // with album id 0 goes through its file path above.
                Glide.with(context).load(FileUtils.getAlbumArt(song.getAlbumId())).
                        apply(options).into(holder.coverView);
            }
        } else {
            Glide.with(context).load(R.drawable.ic_songs_default).into(holder.coverView);
        }

        //set color views
        int color = MusicUtils.getAccentColor();
        // getAccentColor gives a color resource id, resolved here to a color value; the strip is
        // recolored on each bind so it follows the current accent.
        holder.colorView.setBackgroundColor(ContextCompat.getColor(context, color));

        //set title name
        holder.titleView.setText(genre.getName());
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.adapter_genres, parent, false);
        return new GenreViewHolder(view);
    }

    /**
     * One holder per genre row; it is its own click and long-click listener and reads the adapter
     * position at event time, not the position it was bound with.
     */
    class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView coverView;
        TextView titleView;
        View colorView;

        GenreViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.imgGenresAdapter);
            titleView = itemView.findViewById(R.id.tvTitleGenresAdapter);
            colorView = itemView.findViewById(R.id.viewGenresAdapter);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //on click open genres list
            int position = getAdapterPosition();
            // Drop the tap while the row has no adapter position; otherwise the context must be a
            // MainActivity for the cast below.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            ((MainActivity) context).replaceFragmentLockMenu(R.id.myLayout,
                    GenreFragment.newInstance(genres.get(position)));
        }

        @Override
        public boolean onLongClick(View v) {
            //on long click show the menu dialog
            int position = getAdapterPosition();
            // Returning false leaves the long press unconsumed.
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }

            Genres genre = genres.get(position);

            if (genre == null) {
                // A null genre still consumes the long press, but no menu opens.
                return true;
            }
            showGenreMenu(genre);
            return true;
        }

    }

    /**
     * getSongs() is used here without a null check, so the genre needs a non-null song list; with
     * an empty list the dialog image keeps its layout default.
     */
    public void showGenreMenu(Genres genre) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView imgFolder = dialog.findViewById(R.id.imgSongFolderMore);
        //Load the album art with Glide
        if (genre.getSongs().size() > 0) {
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_artists_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);
            Song song = genre.getSongs().get(0);
            if (song.getAlbumId() == 0) {

                //without an album id, the art is loaded through the song file
                Glide.with(context).load(FileUtils.getAlbumArtFile(song.getPath())).apply(options).into(imgFolder);

            } else {
                Glide.with(context).load(FileUtils.getAlbumArt(song.getAlbumId()))
                        .apply(options).into(imgFolder);
            }
        }

        // title
        TextView tvTitle = dialog.findViewById(R.id.tvTitleFolderMore);
        // artist
        TextView tvArtist = dialog.findViewById(R.id.tvArtistFolderMore);
        // shuffle play
        RelativeLayout layoutShuffle = dialog.findViewById(R.id.layoutShuffleFolderMore);
        // play next
        RelativeLayout layoutPlayNext = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        // add to queue
        RelativeLayout layoutQueue = dialog.findViewById(R.id.layoutQueueFolderMore);

        // rename
        RelativeLayout layoutRename = dialog.findViewById(R.id.layoutRenameFolderMore);
        // delete
        RelativeLayout layoutDelete = dialog.findViewById(R.id.layoutDeleteFolderMore);
        // change album art
        RelativeLayout layoutArt = dialog.findViewById(R.id.layoutChangeAlbumArt);

        tvTitle.setText(genre.getName());

        String numOfSong = context.getString(R.string.num_song);
        // For a genre with 12 songs this shows "12", a space, then the num_song string.
        tvArtist.setText(genre.getSongs().size() + " " + numOfSong);

        // hide these option from context menu
        layoutArt.setVisibility(View.GONE);
        layoutRename.setVisibility(View.GONE);
        layoutDelete.setVisibility(View.GONE);

        // The actions get their own list, so later changes to the genre's list do not alter what
        // the open dialog plays or queues.
        List<Song> songs = new ArrayList<>();

        songs.addAll(genre.getSongs());

        // Shuffle playback
        layoutShuffle.setOnClickListener(view -> {
            // Each action dismisses the dialog before handing the songs to FileUtils.
            dialog.dismiss();
            FileUtils.shuffleSongs(context, songs);
        });

        // Play next
        layoutPlayNext.setOnClickListener(view -> {
            dialog.dismiss();
            FileUtils.playNext(context, songs);
        });

        // Add to queue
        layoutQueue.setOnClickListener(view -> {
            dialog.dismiss();
            FileUtils.addToQueue(context, songs);
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // The animation style is set on the window before show so it applies as the dialog
            // appears.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

}
