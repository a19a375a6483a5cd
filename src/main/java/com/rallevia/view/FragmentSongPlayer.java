package com.rallevia.view;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallevia.R;
import com.rallevia.handler.HandlerSongs;
import com.rallevia.helper.Constants;
import com.rallevia.helper.SingleCrouton;
import com.rallevia.model.Song;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;
import java.util.Locale;

/**
 * The pop-up main song player. It displays only the current Song title, type and
 * buttons to play the previous and the next song.
 * 
 */
public class FragmentSongPlayer extends SherlockFragment implements Runnable,
		View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "FragmentSongPlayer";

	/**
	 * Index into songs of the song shown and played.
	 */
	private int currentSong;
	private boolean demo;
	private boolean playAll;
	private View nextSong;
	private View prevSong;
	private TextView tvPause;
	private TextView tvNextSong;
	private TextView tvPrevSong;
	private TextView tvTime;
	private TextView tvTitle;
	private TextView tvType;
	private Button btPrev;
	private Button btRewind;
	private Button btPause;
	private Button btForward;
	private Button btNext;
	private Button btDemo;
	private Button btExercise;
	private SeekBar seekBar;
	private MediaPlayer player;
	private List<Song> songs;
	private View typeButtons;
	/**
	 * Type of the last song started successfully: true for demo, false for exercise.
	 */
	private boolean type;
	private final Handler handler = new Handler();

	/**
	 * Inflates the player layout, retrieves its views, sets the listeners and
	 * starts playing the song given in the arguments.
	 * 
	 * @see android.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View f = inflater.inflate(R.layout.fragment_song_player, container,
				false);
		
		this.seekBar = (SeekBar) f
				.findViewById(R.id.partialSongPlayerSeekBar);
		this.seekBar.setOnTouchListener(this);
		
		this.typeButtons = f.findViewById(R.id.fragmentSongPlayerTypeButtons);
		this.prevSong = f.findViewById(R.id.fragmentSongPlayerPreviousSong);
		this.nextSong = f.findViewById(R.id.fragmentSongPlayerNextSong);
		
		this.prevSong.setOnClickListener(this);
		this.nextSong.setOnClickListener(this);
		
		this.tvTime = (TextView) f.findViewById(R.id.partialSongPlayerTime); 
		this.tvPause = (TextView) f.findViewById(R.id.partialSongPlayerPauseLabel);
		this.tvNextSong = (TextView) f.findViewById(R.id.fragmentSongPlayerNextSongTitle);
		this.tvPrevSong = (TextView) f.findViewById(R.id.fragmentSongPlayerPreviousSongTitle);
		this.tvTitle = (TextView) f.findViewById(R.id.fragmentSongPlayerTitle);
		this.tvType = (TextView) f.findViewById(R.id.fragmentSongPlayerType);
		
		this.btPrev = (Button) f.findViewById(R.id.partialSongPlayerPreviousButton);
		this.btRewind = (Button) f.findViewById(R.id.partialSongPlayerRewindButton);
		this.btPause = (Button) f.findViewById(R.id.partialSongPlayerPauseButton);
		this.btForward = (Button) f.findViewById(R.id.partialSongPlayerForwardButton);
		this.btNext = (Button) f.findViewById(R.id.partialSongPlayerNextButton);
		this.btDemo = (Button) f.findViewById(R.id.fragmentSongPlayerDemoButton);
		this.btExercise = (Button) f.findViewById(R.id.fragmentSongPlayerExerciseButton);
		this.btPrev.setOnClickListener(this);
		this.btRewind.setOnClickListener(this);
		this.btPause.setOnClickListener(this);
		this.btForward.setOnClickListener(this);
		this.btNext.setOnClickListener(this);
		this.btDemo.setOnClickListener(this);
		this.btExercise.setOnClickListener(this);

		Bundle extras = getArguments();
		// The host must be an ActivityWarmUps; any other activity makes this cast throw
		// ClassCastException.
		ActivityWarmUps activity = (ActivityWarmUps) getActivity();

		// Gets the song position, type and play all flag from extras
		if (extras != null && activity != null) {
			// Bundle.getInt returns 0 when the key is absent, so the first song is played by
			// default.
			this.currentSong = extras
					.getInt(Constants.EXTRA_SONG_POSITION);
			// Without this key playback starts with the demo.
			this.demo = extras.getBoolean(Constants.EXTRA_SONG_TYPE,
					true);
			this.playAll = extras.getBoolean(
					Constants.EXTRA_PLAY_ALL, false);

			this.songs = HandlerSongs.getSongs();
			this.play(getCurrentSong(), this.demo);
		}
		return f;
	}

	/**
	 * Called when the fragment is attached to the activity. Creates the media
	 * player.
	 * 
	 * @see android.app.Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The player is created here rather than in onCreateView because onAttach runs first, so
		// play() at the end of onCreateView already has a player; onDetach releases it.
		this.player = new MediaPlayer();
		this.player.setOnCompletionListener(this);
	}

	/**
	 * Called when the fragment is no longer attached to its activity. This is
	 * called after onDestroy().
	 * 
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		this.player.release();
		this.player = null;
	}

	/**
	 * Pauses the playback when the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.pause();
	}

	/**
	 * Starts the media player and the progress updater.
	 */
	private void start() {
		if (this.player != null) {
			try {
				this.player.start();
				this.startPlayProgressUpdater();
				this.tvPause.setText(getString(R.string.pause));
				this.btPause
						.setBackgroundResource(R.drawable.player_pause);
			} catch (IllegalStateException e) {
				// Media player not initialised properly
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Pauses the media player.
	 */
	private void pause() {
		if (this.player != null) {
			this.player.pause();
			this.tvPause.setText(getString(R.string.play));
			this.btPause
					.setBackgroundResource(R.drawable.player_play);
		}
	}

	/**
	 * Stops the recording by seeking back to 0 and pausing the media player.
	 */
	private void stop() {
		// Seeking first also refreshes the time display to 00:00:00.
		this.seekTo(0);
		this.pause();
	}

	/**
	 * Prepares the player synchronously and starts the playback of the song.
	 * 
	 * @param song
	 *            the song to play.
	 * @param type
	 *            true if demo, false if exercise
	 */
	public void play(Song song, boolean type) {
		AssetFileDescriptor afd;
		try {
			if (type) {
				afd = song.getFileDescriptorDemo();
			} else {
				afd = song.getFileDescriptorExercise();
			}
			this.updateViews(type);
			// Stop previous player
			this.player.reset();
			this.player.setDataSource(afd.getFileDescriptor(),
					 afd.getStartOffset(), afd.getLength());
			this.player.prepare();
			// Duration in milliseconds, so seekbar progress and getCurrentPosition share one unit.
			this.seekBar.setMax(player.getDuration());
			// Set before start() so that if start() fails the label still reads play, which
			// onClick uses as the paused state.
			this.tvPause.setText(getString(R.string.play));
			this.start();
			// Recorded only after a successful start, so on failure type keeps the previous value
			// that playNextWarmUp relies on.
			this.type = type;
		} catch (Exception e) {
			SingleCrouton.show(getActivity(), R.string.error_play_song,
					Style.ALERT);
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Start the progress update timer to update the seekbar.
	 */
	public void startPlayProgressUpdater() {
		if (this.player.isPlaying()) {
			// Re-run this.run() after 250ms
			this.handler.postDelayed(this, 250);
		} else {
			this.pause();
		}
	}

	/**
	 * Depending on which button is clicked act accordingly.
	 * 
	 * @param v
	 *            the UI view source of the click event
	 */
	@Override
	public void onClick(final View v) {
		// Pause
		if (v == this.btPause) {
			// The playing state is read from the label text, not from the player, so every start
			// and pause must keep the label in step.
			if(this.tvPause.getText().equals(getString(R.string.play))) {
				this.start();
			} else {
				this.pause();
			}
		// Next
		} else if (v == this.btNext || v == this.nextSong) { 
			this.playNextSong(this.demo);
		// Previous
		} else if (v == this.btPrev || v == this.prevSong) {
			this.playPrevSong(this.demo);
		// Forward
		} else if (v == this.btForward) {
			if (this.player != null) {
				// Jumps SEEK_MILLIS, that is 10 s, ahead of the current position.
				this.seekTo(this.player.getCurrentPosition() + Constants.SEEK_MILLIS);
			}
		// Rewind
		} else if (v == this.btRewind) { 
			if (this.player != null) {
				this.seekTo(this.player.getCurrentPosition() - Constants.SEEK_MILLIS);
			}
		// Demo
		} else if (v == this.btDemo) { 
			this.play(getCurrentSong(), true);
			this.btDemo.setBackgroundResource(R.drawable.button_pressed);
			this.btExercise.setBackgroundResource(R.drawable.button_normal);
		// Exercise
		} else if (v == this.btExercise) { 
			this.btExercise.setBackgroundResource(R.drawable.button_pressed);
			this.btDemo.setBackgroundResource(R.drawable.button_normal);
			this.play(getCurrentSong(), false);
		}
	}

	/**
	 * Gets the current Song that is playing.
	 * 
	 * @return the current Song that is playing
	 */
	private Song getCurrentSong() {
		// currentSong must be a valid index into songs, or List.get throws
		// IndexOutOfBoundsException.
		return this.songs.get(this.currentSong);
	}
	
	/**
	 * Plays the next song if exists. Otherwise, reset current song.
	 */
	private void playNextSong(boolean demo) {
		if (this.currentSong < this.songs.size() - 1) {
			this.currentSong++;
			// Outside play-all mode a new song always starts with its demo.
			if (this.playAll) {
				this.play(getCurrentSong(), demo);
			} else {
				this.play(getCurrentSong(), true);
			}
		} else {
			// At the last song playback rewinds and pauses instead of wrapping to the first.
			this.stop();
		}
	}
	
	/**
	 * Plays the exercise of the current song after its demo. Otherwise, plays
	 * the next song.
	 */
	private void playNextWarmUp(boolean demo) {
		// The demo is followed by the exercise of the same song only when the mode is demo, the
		// last successful start was a demo and the song has an exercise; any other case moves on
		// to the next song.
		if (demo && this.type && getCurrentSong().hasExercise()) {
			this.play(getCurrentSong(), false);
		} else {
			this.playNextSong(demo);
		}
	}

	/**
	 * Plays the previous song if exists. Otherwise, reset current song.
	 */
	private void playPrevSong(boolean demo) {
		// Check if exists previous song and jump if available
		if ((!this.playAll && this.currentSong > 0)
				|| (this.playAll && this.currentSong > 1)) {
			// Going back is reached only above index 0, or above index 1 in play-all mode, so
			// while playing all, index 0 is never re-entered backwards and index 1 rewinds
			// instead.
			this.currentSong--;
			if (this.playAll) {
				this.play(getCurrentSong(), demo);
			} else {
				this.play(getCurrentSong(), true);
			}
		} else {
			// Unlike stop(), this rewinds without pausing.
			this.seekTo(0);
		}
	}

	/**
	 * Method which updates the SeekBar position and the time display.
	 */
	private void updateTime() {
		// Position
		int position = this.player.getCurrentPosition();
		this.seekBar.setProgress(position);

		// Time position
		this.tvTime.setText(formatMillis(position));
	}

	/**
	 * String the current time in HH:MM:SS format.
	 * 
	 * @param position
	 *            time's millisecond equivalent
	 * @return the time in HH:MM:SS format
	 */
	private String formatMillis(final int position) {
		// Divide by 1000 to get seconds
		int seconds = position / 1000;
		// Divide by 60 to get minutes
		int minutes = seconds / 60;
		// Divide by 60 to get hours
		int hours = minutes / 60;

		// Get the left over seconds
		int sec = seconds % 60;
		// Get the left over minutes
		int min = minutes % 60;

		// Example: 3725000 ms gives 3725 s, 62 min, 1 h, so "01:02:05". Hours are not wrapped.
		// Locale.ENGLISH keeps ASCII digits on any device locale.
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, min, sec);
	}

	/**
	 * Updates the Type Views information for the current Song.
	 * 
	 * @param type
	 *            true if demo, false if exercise
	 */
	private void updateViews(boolean type) {
		// Songs without an exercise hide the demo and exercise buttons.
		if (!getCurrentSong().hasExercise()) {
			this.typeButtons.setVisibility(View.GONE);
			this.tvType.setText("");
		} else {
			this.typeButtons.setVisibility(View.VISIBLE);
			if (type) {
				this.btDemo.setBackgroundResource(R.drawable.button_pressed);
				this.btExercise.setBackgroundResource(R.drawable.button_normal);
				this.tvType.setText(getString(R.string.demo));
			} else {
				this.btDemo.setBackgroundResource(R.drawable.button_normal);
				this.btExercise.setBackgroundResource(R.drawable.button_pressed);
				this.tvType.setText(getString(R.string.exercise));
			}
		}
		
		this.tvTitle.setText(getCurrentSong().getTitle());
		
		if (this.currentSong + 1 < this.songs.size()) {
			this.nextSong.setVisibility(View.VISIBLE);
			this.tvNextSong.setText(this.songs.get(this.currentSong + 1).getTitle());
		} else {
			// INVISIBLE rather than GONE keeps the layout space of the hidden title.
			this.nextSong.setVisibility(View.INVISIBLE);
		}

		if (this.currentSong > 0) {
			this.prevSong.setVisibility(View.VISIBLE);
			this.tvPrevSong.setText(this.songs.get(this.currentSong - 1).getTitle());
		} else {
			this.prevSong.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves the player to a specified position (milliseconds).
	 * 
	 * @param msec
	 *            the offset in milliseconds from the start to seek to
	 */
	public void seekTo(final int msec) {
		// Start playing from selected time in the timeline
		if (this.player != null) {
			this.player.seekTo(msec);
			// Update the position counters
			this.updateTime();
		}
	}

	/**
	 * Seeks the player to the position of the seekbar when it is touched.
	 * 
	 * @param v
	 *            the view with which the user is interacting by touch
	 * @param event
	 *            the event describing the gesture
	 * @return false, the event is not consumed.
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.player != null) {
			// Listener runs before the SeekBar handles the touch; returning false lets it still
			// process the drag.
			this.player.seekTo(seekBar.getProgress());
		}
		return false;
	}

	/**
	 * While the song is playing, updates the views and schedules the next
	 * update.
	 */
	@Override
	public void run() {
		try {
			// A delayed run can arrive after onDetach set player to null or after playback
			// stopped; either case ends the update chain.
			if (this.player != null && this.player.isPlaying()) {
				this.updateTime();
				this.startPlayProgressUpdater();
			}
		} catch (IllegalStateException e) {
			// Thrown when the player is in a state where isPlaying is not allowed; the chain stops
			// here.
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Stops the player when the song is over, or continues with the next
	 * warm-up if all songs are played.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!this.playAll) {
			this.stop();
		} else {
			// Uses the start mode from the arguments, not the type last played.
			this.playNextWarmUp(this.demo);
		}
	}
}
