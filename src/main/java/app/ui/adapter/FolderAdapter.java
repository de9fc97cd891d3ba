/*
 * Shows folders as rows with a default folder icon, the folder name and its path. Every seventh
 * slot, starting at slot 0, gets the ad view type, filled from the native ads that AdManager held
 * when the adapter was built. Ad slots add no rows: the count equals the folder count, and the
 * folder at an ad slot is still bound into the ad holder, which inherits the folder row fields.
 * Tapping a row opens that folder's fragment in MainActivity, while the more button reports the
 * folder to an optional listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.music.player.ui.fragment.FolderFragment;
import app.music.player.util.AppUtils;
import app.music.player.util.ToastUtils;

import com.bs.mp3player.bean.Folder;
import com.bs.mp3player.bean.ThemeInfo;
import com.bs.mp3player.ui.activity.MainActivity;
import com.bs.mp3player.ui.view.WaveBar;
import com.bsoft.core.AdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private List<Folder> folders;
    private Context context;
    private List<UnifiedNativeAd> ads;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;

    // click listener
    private OnFolderClickListener clickListener = null;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;

        ads = AdManager.getInstance().getNativeAds();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 7, 14 and so on are ad slots; for example 13 % 7 = 6 makes position 13 an
        // item, and 14 % 7 = 0 makes position 14 an ad.
        return position % 7 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder viewHolder, int position) {
        // The cast below holds because onCreateViewHolder makes an AdFolderViewHolder for every
        // TYPE_AD slot; with an empty ad list the ad holder is still created but left unfilled,
        // and only folder data is bound.
        if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
            // Ads are reused round-robin by slot: with 3 ads, slot 0 shows ad 0, slot 7 ad 1, slot
            // 14 ad 2 and slot 21 ad 0 again.
            int positionAd = position % ads.size();
            UnifiedNativeAd nativeAd = ads.get(positionAd);
            AdFolderViewHolder adHolder = (AdFolderViewHolder) viewHolder;
            AppUtils.populateAdView(nativeAd, adHolder.adView, false);

            ThemeInfo theme = MusicUtils.getThemeInfo(context);
            // Without theme info the ad keeps its layout's own colors.
            if (theme != null) {
                int colorPrimary = ContextCompat.getColor(context, theme.getColorRes());
                adHolder.callToActionButton.setTextColor(colorPrimary);
                adHolder.adTitleView.setTextColor(colorPrimary);

                adHolder.callToActionButton.setBackgroundResource(theme.getBackgroundRes());
                adHolder.adTitleView.setBackgroundResource(theme.getBackgroundRes());
            }
        }
        // Current folder
        final Folder folder = folders.get(position);

        // Title
        viewHolder.titleView.setText(folder.getName());

        viewHolder.waveBar.setVisibility(View.GONE);

        // Folder icon
        Glide.with(context).load(R.drawable.ic_folders_default).into(viewHolder.coverView);

        // Folder path
        String path = folder.getPath();

        viewHolder.pathView.setText(path);
        // Truncating at the start keeps the end of a long path visible.
        viewHolder.pathView.setEllipsize(TextUtils.TruncateAt.START);

        // Show more
        viewHolder.moreButton.setOnClickListener(view -> {
            if (clickListener != null){
                clickListener.onFolderClick(folder);
            }
        });

    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
            return new AdFolderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.adapter_list_song, parent, false);

            return new FolderViewHolder(view);
        }
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the adapter.
     */
    public FolderAdapter setOnFolderClickListener(OnFolderClickListener listener){
        clickListener = listener;

        return this;
    }

    /**
     * Folder item click listener
     * */
    public interface OnFolderClickListener{
        void onFolderClick(Folder folder);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Icon
        ImageView coverView;
        // Folder title
        TextView titleView;
        // Folder path
        TextView pathView;
        // Show more
        ImageView moreButton;

        WaveBar waveBar;

        FolderViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.imgSongAdapter);
            titleView = itemView.findViewById(R.id.tvTitleSongAdapter);
            pathView = itemView.findViewById(R.id.tvArtistAdapter);
            moreButton = itemView.findViewById(R.id.imgMoreAdapter);
            waveBar = itemView.findViewById(R.id.waveBar);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or the data awaits a layout pass, so the
            // tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The context must be a MainActivity, since the open path below casts it.
            Folder folder = folders.get(position);

            // A null entry in the folders list shows an error toast instead of opening a fragment.
            if (folder == null) {
                ToastUtils.show(context, context.getString(R.string.error));
                return;
            }

            ((MainActivity) context).replaceFragmentLockMenu(R.id.myLayout, FolderFragment.newInstance(folder));
        }
    }

    /**
     * Ad slot holder: keeps the folder row fields, found by the same ids in the ad layout, and
     * adds the native ad view, its call-to-action button and its title.
     */
    class AdFolderViewHolder extends FolderViewHolder {
        UnifiedNativeAdView adView;
        Button callToActionButton;
        TextView adTitleView;

        AdFolderViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
            callToActionButton = itemView.findViewById(R.id.ad_call_to_action);
            adTitleView = itemView.findViewById(R.id.tvAdsSong);
        }
    }

}
