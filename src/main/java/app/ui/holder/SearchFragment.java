/*
 * Searches song titles as the user types and lists the matches; tapping one plays the result list
 * from that song and hides the keyboard. Each text change runs FileUtils.searchSongs on the
 * trimmed text, replaces results and refreshes the adapter. The adapter reads results on every
 * bind and count, so it shows the latest search.
 */
package app.ui.holder;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.util.FileUtils;
import app.music.player.util.KeyboardUtils;
import app.ui.adapter.EdgeSongAdapter;

import com.bs.mp3player.bean.Song;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Search page: songs whose title matches the typed text; a tap plays the result list from that
 * song.
 */
public class SearchFragment extends Fragment {

    /**
     * Replaced as a whole on each search rather than edited in place; both the adapter and play
     * read this field.
     */
    private List<Song> results = new ArrayList<>();
    /**
     * Created with the fragment, so the same adapter instance is set again if the view is
     * recreated.
     */
    private final ResultAdapter adapter = new ResultAdapter();

    public SearchFragment() {
        super(R.layout.fragment_search);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        RecyclerView rvSearch = view.findViewById(R.id.rvSearch);
        rvSearch.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSearch.setAdapter(adapter);
        EditText edtSearch = view.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a blank query finds nothing (searchSongs returns an empty list)
                results = FileUtils.searchSongs(requireContext(), s.toString().trim());
                // A full refresh is needed because the list object itself was replaced.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void play(View row, int position) {
        // The whole result list and the tapped index go to EdgeSongAdapter.play, so songs after
        // the tapped one follow it.
        EdgeSongAdapter.play(requireContext(), results, position);
        // The tapped row's window token identifies the window whose keyboard is hidden.
        KeyboardUtils.hide(requireContext(), row);
    }

    private class ResultAdapter extends RecyclerView.Adapter<SongHolder> {

        @NonNull
        @Override
        public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SongHolder holder = new SongHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_song_multi, parent, false));
            holder.itemView.setOnClickListener(v -> {
                // Taps while the row has no adapter position are ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    play(v, holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SongHolder holder, int position) {
            // Binding is delegated to SongHolder.bindSong, the same helper other song lists use
            // for this row layout.
            SongHolder.bindSong(holder, results.get(position), requireContext());
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }
}
