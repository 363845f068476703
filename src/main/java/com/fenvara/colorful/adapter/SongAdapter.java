/*
 * Builds each row of a song list from a Song, showing its name, singer and formatted duration. The
 * song whose isPlaying flag is set is drawn in the highlight colour with its icon shown. Each call
 * inflates a fresh row from the layout id given to the constructor, and puts the row's views in
 * fields that the next call overwrites.
 */
package com.fenvara.colorful.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvara.colorful.R;
import com.fenvara.colorful.entity.Song;
import com.fenvara.colorful.utils.DurtingUtils;

import java.util.List;

public class SongAdapter extends ArrayAdapter<Song> {

    /**
     * The layout inflated for every row; the same id is also handed to ArrayAdapter.
     */
    private int resourceId;
    TextView songName;
    TextView songArtist;
    TextView songTime;
    ImageView ivSong;
    Integer index;

    public SongAdapter(Context context, int textViewResourceId, List<Song> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Song song = getItem(position);
        // convertView is not used, so every call inflates a new row.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        songName = view.findViewById(R.id.item_text_music);
        songArtist = view.findViewById(R.id.item_text_artist);
        songTime = view.findViewById(R.id.item_text_time);
        ivSong = view.findViewById(R.id.item_iv_song);
        songName.setText(song.getName());
        songArtist.setText(song.getSinger());
        songTime.setText(DurtingUtils.getDurtingString(song.getDuration()));
        // Both branches set all three text colours and the icon visibility.
        if (song.isPlaying) {
            songName.setTextColor(view.getResources().getColor(R.color.back_light));
            songArtist.setTextColor(view.getResources().getColor(R.color.back_light));
            songTime.setTextColor(view.getResources().getColor(R.color.back_light));
            ivSong.setVisibility(View.VISIBLE);
        } else {
            songName.setTextColor(view.getResources().getColor(R.color.white));
            songArtist.setTextColor(view.getResources().getColor(R.color.white));
            songTime.setTextColor(view.getResources().getColor(R.color.white));
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // their song is playing.
            ivSong.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
