/*
 * Feeds song rows to a list view. addSongs keeps the given list, sorts it in place by
 * Song.compareTo and refreshes the view; getCount and getItem read from it, and getView binds a
 * new or recycled row. A song with an exercise shows a demo button and an exercise button, sent to
 * the listener's onDemoClick and onExerciseClick. Other songs hide the demo button and relabel the
 * second button as play, which also calls onDemoClick. Positions sent to the listener are indices
 * in the sorted list.
 */
package com.rallevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallevia.R;
import com.rallevia.listener.ListenerSong;
import com.rallevia.model.Song;

import java.util.Collections;
import java.util.List;

public class AdapterSong extends ArrayAdapter<Song>{
	private List<Song> songs;
	private ListenerSong listener;
	
	public AdapterSong(Context context, ListenerSong pListener) {
		super(context, R.layout.row_song);
		listener = pListener;
	}
	
	public void addSongs(List<Song> pSongs) {
		// The caller's list itself is sorted, so its order changes too.
		songs = pSongs;
		Collections.sort(songs);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Zero before addSongs, so no row is requested until songs exist.
		return songs == null ? 0 : songs.size();
	}
	
	@Override
	public Song getItem(int position) {
		return songs.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
		    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.row_song, null);
		}
		
		Song song = getItem(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.rowSongTitle);
		tvTitle.setText(song.getTitle());
		
		if (song.hasExercise()) {
			// A recycled row may come from a song without exercise, so undo what that branch changed.
			convertView.findViewById(R.id.rowSongButtonBorder).setVisibility(View.VISIBLE);
			Button btDemo = (Button) convertView.findViewById(R.id.rowSongDemoButton);
			btDemo.setVisibility(View.VISIBLE);
			btDemo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDemoClick(position);
				}
			});
			
			Button btExercise = (Button) convertView.findViewById(R.id.rowSongExerciseButton);
			btExercise.setText(getContext().getString(R.string.exercise));
			btExercise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onExerciseClick(position);
				}
			});
		} else {
			// INVISIBLE keeps the buttons' space, so every row keeps the same layout.
			convertView.findViewById(R.id.rowSongButtonBorder).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.rowSongDemoButton).setVisibility(View.INVISIBLE);
			
			Button btPlay= (Button) convertView.findViewById(R.id.rowSongExerciseButton);
			btPlay.setText(getContext().getString(R.string.play));
			// Each bind sets a new listener, replacing the one left from the row's previous
			// position.
			btPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDemoClick(position);
				}
			});
		}
		
		return convertView;
	}
}
