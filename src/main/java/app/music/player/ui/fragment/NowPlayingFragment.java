package app.music.player.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Overlay type checked on back press; nothing opens it.
 */
public class NowPlayingFragment extends Fragment {
}
