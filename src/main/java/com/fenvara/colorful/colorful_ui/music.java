/*
 * Lists the audio on shared storage, sorted by title, and plays the tapped song with a single
 * MediaPlayer. onViewCreated loads the songs into songList, and the SongAdapter shows that same
 * list, so any change to it needs notifyDataSetChanged. play releases the current player, flags
 * only the tapped song, refreshes the list, then prepares and starts a new player. onDestroyView
 * releases the player when the view goes away.
 */
package com.fenvara.colorful.colorful_ui;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvara.colorful.R;
import com.fenvara.colorful.adapter.SongAdapter;
import com.fenvara.colorful.entity.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's songs; tapping one plays it and highlights it.
 */
public class music extends Fragment {
    private final List<Song> songList = new ArrayList<>();
    private SongAdapter songAdapter;
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_colorful, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSongs();
        songAdapter = new SongAdapter(getContext(), R.layout.item_music, songList);
        ListView lvMusic = view.findViewById(R.id.lv_music);
        lvMusic.setAdapter(songAdapter);
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes songList directly, because the adapter was built on that same
                // list.
                play(songList.get(position));
            }
        });
    }

    private void loadSongs() {
        // Cleared first so that a recreated view does not add every song a second time; the list
        // field outlives the view.
        songList.clear();
        // The order of this projection is what getString(0) to getString(3) below read: title,
        // artist, duration in ms, file path.
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.TITLE);
        // query can return null, which leaves the list empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            songList.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
        }
        cursor.close();
    }

    private void play(Song song) {
        releasePlayer();
        for (Song item : songList) {
            // Compared by reference, so only the exact instance tapped is flagged, even when two
            // songs share a title.
            item.isPlaying = item == song;
        }
        songAdapter.notifyDataSetChanged();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(song.getPath());
            // prepare is the blocking form, run here on the main thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // An IOException is only logged; the unstarted player is kept until the next tap or
            // onDestroyView releases it.
            Log.e("music", "cannot play " + song.getPath(), e);
        }
    }

    private void releasePlayer() {
        // The null check lets this run before anything has played, and clearing the field keeps a
        // player from being released twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
    }
}
