/*
 * Builds the song list screen by inflating its layout, filling an AdapterSong with the songs
 * HandlerSongs holds when the view is made, and attaching that adapter to the list.
 */
package com.rallevia.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallevia.R;
import com.rallevia.adapter.AdapterSong;
import com.rallevia.handler.HandlerSongs;
import com.rallevia.listener.ListenerSong;

/**
 * Lists the loaded songs. Row clicks go to the hosting activity, which must be a ListenerSong;
 * the Play all button calls the activity's onClickPlayAll from the layout.
 */
public class FragmentSongSelection extends SherlockFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View f = inflater.inflate(R.layout.fragment_song_selection, container,
				false);
		
		// The cast throws ClassCastException if the host activity does not implement ListenerSong.
		AdapterSong adapter = new AdapterSong(getActivity(), (ListenerSong) getActivity());
		adapter.addSongs(HandlerSongs.getSongs());
		((ListView) f.findViewById(R.id.fragmentSongSelectionList)).setAdapter(adapter);
		return f;
	}
}
