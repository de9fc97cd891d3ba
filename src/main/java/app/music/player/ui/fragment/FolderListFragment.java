package app.music.player.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;
import app.ui.adapter.FolderAdapter;

import com.bs.mp3player.base.BaseFragment;
import com.bs.mp3player.bean.Folder;
import com.bs.mp3player.bean.Song;

import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Tab: song folders; the more button opens the shuffle / play next / add to queue dialog.
 */
public class FolderListFragment extends BaseFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new FolderAdapter(getActivity(), FileUtils.getFolders(getActivity()))
                .setOnFolderClickListener(this::showFolderMenu);
    }

    /**
     * The same dialog as the album and genre rows, rename, delete and change-art hidden.
     */
    private void showFolderMenu(Folder folder) {
        Context context = requireActivity();
        List<Song> songs = FileUtils.getSongsInFolder(context, folder.getPath());
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ((ImageView) dialog.findViewById(R.id.imgSongFolderMore)).setImageResource(R.drawable.ic_folders_default);
        ((TextView) dialog.findViewById(R.id.tvTitleFolderMore)).setText(folder.getName());
        ((TextView) dialog.findViewById(R.id.tvArtistFolderMore))
                .setText(songs.size() + " " + getString(R.string.num_song));
        dialog.findViewById(R.id.layoutRenameFolderMore).setVisibility(View.GONE);
        dialog.findViewById(R.id.layoutDeleteFolderMore).setVisibility(View.GONE);
        dialog.findViewById(R.id.layoutChangeAlbumArt).setVisibility(View.GONE);

        dialog.findViewById(R.id.layoutShuffleFolderMore).setOnClickListener(v -> {
            dialog.dismiss();
            FileUtils.shuffleSongs(context, songs);
        });
        dialog.findViewById(R.id.layoutPlayNextFolderMore).setOnClickListener(v -> {
            dialog.dismiss();
            FileUtils.playNext(context, songs);
        });
        dialog.findViewById(R.id.layoutQueueFolderMore).setOnClickListener(v -> {
            dialog.dismiss();
            FileUtils.addToQueue(context, songs);
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }
}
