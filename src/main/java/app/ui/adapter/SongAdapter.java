/*
 * Shows albums as rows with album art, title and a subtitle of artist and song count. Every
 * seventh slot, starting at slot 0, gets the native ad view type, using the ads AdManager held
 * when the adapter was built. Ad slots add no rows: the count equals the album count, and the
 * album at an ad slot is still bound into the ad holder, which inherits the album row fields.
 * Tapping a row opens an ArtistFragment for the album's id, and the more button opens a dialog
 * that shuffles, plays next or queues the album's songs.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.ArtistFragment;
import app.music.player.util.AppUtils;
import app.music.player.util.FileUtils;

import com.bs.mp3player.bean.Album;
import com.bs.mp3player.bean.Song;
import com.bs.mp3player.bean.ThemeInfo;
import com.bs.mp3player.ui.activity.MainActivity;
import com.bs.mp3player.ui.view.WaveBar;
import com.bsoft.core.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private Context context;
    private List<Album> albums;
    private List<UnifiedNativeAd> ads;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;


    public SongAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;

        ads = AdManager.getInstance().getNativeAds();
    }

    /**
     * Builds and shows the options dialog for the album at the given position; FileUtils is
     * queried for the album's songs twice, once for the subtitle count and once for the list the
     * actions use.
     */
    private void showMoreDialog(int position) {
        Album currentAlbum = albums.get(position);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView imgFolder = dialog.findViewById(R.id.imgSongFolderMore);

        //Load the album art with Glide
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_artists_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);

        // Art is loaded by album id only; there is no file-path branch here.
        Glide.with(context).load(FileUtils.getAlbumArt(currentAlbum.getId()))
                .apply(options).into(imgFolder);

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

        RelativeLayout layoutArt = dialog.findViewById(R.id.layoutChangeAlbumArt);

        tvTitle.setText(currentAlbum.getTitle());

        String numOfAlbum = context.getString(R.string.num_album);
        String numOfSong = context.getString(R.string.num_song);
        // Counts by querying the album's songs, not from the stored song count the row subtitle
        // uses.
        String songCount = "" + FileUtils.getSongsByAlbum(context, currentAlbum.getId()).size();

        // For an album by Artist A with 9 songs this reads "Artist A", a space, the num_album
        // string, ", 9 " and the num_song string.
        tvArtist.setText(currentAlbum.getArtist() + " " + numOfAlbum + ", " + songCount + " " + numOfSong);

        // hide these option from context menu
        layoutArt.setVisibility(View.GONE);
        layoutRename.setVisibility(View.GONE);
        layoutDelete.setVisibility(View.GONE);

        List<Song> albumSongs = new ArrayList<>();
        // The query result is copied into a new list that the three actions share.
        albumSongs.addAll(FileUtils.getSongsByAlbum(context, currentAlbum.getId()));
        // Shuffle playback
        layoutShuffle.setOnClickListener(view -> {
            // Each action dismisses the dialog before handing the songs to FileUtils.
            dialog.dismiss();
            FileUtils.shuffleSongs(context, albumSongs);
        });

        // Play next
        layoutPlayNext.setOnClickListener(view -> {
            dialog.dismiss();
            FileUtils.playNext(context, albumSongs);
        });

        // Add to queue
        layoutQueue.setOnClickListener(view -> {
            dialog.dismiss();
            FileUtils.addToQueue(context, albumSongs);
        });


        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Same seventh-slot rule as the folder list: positions 0, 7 and 14 get TYPE_AD, while 8 %
        // 7 = 1 makes position 8 an item.
        return position % 7 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds an AdViewHolder for every TYPE_AD slot;
        // with no ads loaded the ad view stays unfilled and only album data is bound.
        if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
            // With 2 ads, slot 0 shows ad 0, slot 7 ad 1 and slot 14 ad 0 again.
            int positionAd = position % ads.size();
            UnifiedNativeAd nativeAd = ads.get(positionAd);
            AdViewHolder adHolder = (AdViewHolder) viewHolder;
            AppUtils.populateAdView(nativeAd, adHolder.adView, false);

            ThemeInfo theme = MusicUtils.getThemeInfo(context);
            if (theme != null) {
                int colorPrimary = ContextCompat.getColor(context, theme.getColorRes());
                adHolder.callToActionButton.setTextColor(colorPrimary);
                adHolder.adTitleView.setTextColor(colorPrimary);

                adHolder.callToActionButton.setBackgroundResource(theme.getBackgroundRes());
                adHolder.adTitleView.setBackgroundResource(theme.getBackgroundRes());
            }
        }
        // Binding continues for every slot, ad slots included, through the fields AdViewHolder
        // inherits.
        final Album album = albums.get(position);

        // cover
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_artists_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);

        // Caching is off in both disk and memory, so the art is fetched again on every bind.
        Glide.with(context).load(FileUtils.getAlbumArt(album.getId()))
                .apply(options).into(viewHolder.coverView);

        // gone wave bar
        viewHolder.waveBar.setVisibility(View.GONE);

        // display title
        viewHolder.titleView.setText(album.getTitle());

        String numOfAlbum = context.getString(R.string.num_album);
        String numOfSong = context.getString(R.string.num_song);
        // The row count comes from the album object itself, without the FileUtils query used by
        // the dialog and the tap.
        String count = "" + album.getSongCount();
        String subtitle = album.getArtist() + " " + numOfAlbum + ", " + count + " " + numOfSong;

        viewHolder.artistView.setText(subtitle);

        // The lambda captures the position of this bind, so the dialog opens for whatever album
        // sits at that index in the list when tapped.
        viewHolder.moreButton.setOnClickListener(view -> {
            showMoreDialog(position);
        });

    }


    @Override
    @NonNull
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.adapter_list_song, parent, false);
            return new SongViewHolder(view);
        }

    }

    /**
     * Row holder for albums; it is its own click listener and reads the adapter position at tap
     * time.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Album Art
        ImageView coverView;
        // Song title
        TextView titleView;
        // Artist line with album and song counts
        TextView artistView;
        // More button
        ImageView moreButton;

        WaveBar waveBar;

        public SongViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.imgSongAdapter);
            waveBar = itemView.findViewById(R.id.waveBar);
            moreButton = itemView.findViewById(R.id.imgMoreAdapter);
            titleView = itemView.findViewById(R.id.tvTitleSongAdapter);
            artistView = itemView.findViewById(R.id.tvArtistAdapter);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Title, subtitle and id are read at the same position and passed to ArtistFragment;
            // the subtitle is built like the dialog's, with a fresh song count from FileUtils.
            String title = albums.get(position).getTitle();
            String numOfAlbum = context.getString(R.string.num_album);
            String numOfSong = context.getString(R.string.num_song);
            String countSong = "" + FileUtils.getSongsByAlbum(context, albums.get(position).getId()).size();
            String subtitle = albums.get(position).getArtist() + " " + numOfAlbum + ", " + countSong + " " + numOfSong;
            long albumId = albums.get(position).getId();

            ((MainActivity) context).replaceFragmentLockMenu(R.id.myLayout, ArtistFragment.newInstance(title, subtitle, albumId));
        }
    }

    /**
     * Ad slot holder: keeps the album row fields, found by the same ids in the ad layout, and adds
     * the native ad view, its call-to-action button and its title.
     */
    class AdViewHolder extends SongViewHolder {
        UnifiedNativeAdView adView;
        Button callToActionButton;
        TextView adTitleView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
            callToActionButton = itemView.findViewById(R.id.ad_call_to_action);
            adTitleView = itemView.findViewById(R.id.tvAdsSong);
        }
    }
}
