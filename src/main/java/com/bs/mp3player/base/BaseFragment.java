package com.bs.mp3player.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.helper.MusicUtils;
import app.ui.adapter.EdgeSongAdapter;

import com.bs.mp3player.bean.Song;

import java.io.Serializable;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * List page: a title line over a RecyclerView whose adapter is rebuilt from fresh data by
 * refreshAll.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Built from freshly loaded data; only called while the view exists.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    protected int getListId() {
        return R.id.rvList;
    }

    /**
     * Null hides the title line (the tabs, whose titles are in the tab strip).
     */
    protected String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Pages are added over the page below: a clickable root keeps its touches.
        view.setClickable(true);
        TextView tvTitle = view.findViewById(R.id.tvListTitle);
        if (tvTitle != null) {
            String title = getTitle();
            tvTitle.setText(title);
            tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
        RecyclerView list = view.findViewById(getListId());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshAll();
    }

    /**
     * A new adapter on fresh data; the list keeps its scroll position.
     */
    public void refreshAll() {
        View view = getView();
        if (view != null) {
            RecyclerView list = view.findViewById(getListId());
            Parcelable scroll = list.getLayoutManager().onSaveInstanceState();
            list.setAdapter(createAdapter());
            list.getLayoutManager().onRestoreInstanceState(scroll);
        }
    }

    public void showPlayingState() {
        rebindRows();
    }

    public void showPausedState() {
        rebindRows();
    }

    public void refreshVisualizer() {
        rebindRows();
    }

    private void rebindRows() {
        View view = getView();
        RecyclerView.Adapter<?> adapter = view == null ? null
                : ((RecyclerView) view.findViewById(getListId())).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows that play on tap; the activity is the context the adapters expect.
     */
    protected RecyclerView.Adapter<?> songAdapter(List<Song> songs) {
        return new EdgeSongAdapter(getActivity(), songs);
    }

    public static int themeColor(Context context) {
        return ContextCompat.getColor(context, MusicUtils.getThemeInfo(context).getColorRes());
    }

    /**
     * Stores one argument for getArg.
     */
    protected static <T extends Fragment> T withArg(T fragment, Serializable arg) {
        Bundle args = new Bundle();
        args.putSerializable("arg", arg);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getArg() {
        return (T) requireArguments().getSerializable("arg");
    }
}
