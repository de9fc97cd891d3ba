package app.music.player.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Page type checked on back press; nothing opens it.
 */
public class PlaylistDetailFragment extends Fragment {
}
