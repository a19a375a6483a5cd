/*
 * Receives row button clicks from AdapterSong, by position in its list.
 */
package com.rallevia.listener;

public interface ListenerSong {
	public void onDemoClick(int position);
	public void onExerciseClick(int position);
}
