/*
 * Robolectric tests for the player fragment opened from the female warm-up list. They cover
 * starting playback, the time label and seek bar, pause, ten-second skips, seeking, and switching
 * between demo and exercise. They also cover moving between songs, the end of a song, both
 * play-all modes, and a decoder error. Every test starts the activity fresh. The create listener
 * keeps the shadow of the newest MediaPlayer, so assertions always look at the player in use after
 * a switch. The file that was loaded is identified by comparing data sources built from the song's
 * descriptors.
 */
package com.rallevia.view;

import static com.rallevia.view.ActivityWarmUpsTest.row;
import static com.rallevia.view.ActivityWarmUpsTest.shown;
import static com.rallevia.view.ActivityWarmUpsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallevia.R;
import com.rallevia.handler.HandlerSongs;
import com.rallevia.helper.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentSongPlayerTest {
	/**
	 * Length in ms that the shadow decoder reports for every file; waiting past it ends a song.
	 */
	private static final int DURATION = 30000;
	private ShadowMediaPlayer player;
	private ActivityWarmUps activity;
	private View view;

	@Before
	public void answerForTheDecoder() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Overwritten for every new MediaPlayer, so the field always holds the latest one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		activity = start(Constants.FEMALE);
	}

	private void open(int position, int button) {
		row(activity, position).findViewById(button).performClick();
		view = shown(activity);
	}

	private void click(int id) {
		view.findViewById(id).performClick();
	}

	private void waitMillis(long millis) {
		// Advances the main looper's fake clock, so playback progress and timed screen updates
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Where the player is once its seek completes; the host's decoder seeks on the looper. */
	private int position() {
		shadowOf(Looper.getMainLooper()).idle();
		return player.getCurrentPositionRaw();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static DataSource source(AssetFileDescriptor fd) {
		// Equals the player's data source only when that source came from the same descriptor,
		// offset and length.
		return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}

	/** Title, type, play/pause label and the file the player was given, in one assertion. */
	private void assertPlaying(String title, String type, boolean demo, String state) {
		assertEquals(title, text(R.id.fragmentSongPlayerTitle));
		assertEquals(type, text(R.id.fragmentSongPlayerType));
		assertEquals(state, text(R.id.partialSongPlayerPauseLabel));
		// The title's index in TITLES picks the song, and demo chooses which of its descriptors
		// the player must hold.
		int song = ActivityWarmUpsTest.TITLES.indexOf(title);
		AssetFileDescriptor fd = demo ? HandlerSongs.getSongs().get(song).getFileDescriptorDemo()
				: HandlerSongs.getSongs().get(song).getFileDescriptorExercise();
		assertEquals(source(fd), player.getDataSource());
	}

	@Test
	public void playsTheSongFromTheListWithItsNeighboursAndTime() {
		open(1, R.id.rowSongDemoButton);
		assertPlaying("Humming", "Demo", true, "Pause");
		assertEquals("Introduction", text(R.id.fragmentSongPlayerPreviousSongTitle));
		assertEquals("Sirens", text(R.id.fragmentSongPlayerNextSongTitle));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// 2100 ms of playback shows as 00:00:02, and the seek bar maximum equals the reported
		// 30000 ms duration.
		waitMillis(2100);
		assertEquals("00:00:02", text(R.id.partialSongPlayerTime));
		assertEquals(DURATION, ((SeekBar) view.findViewById(R.id.partialSongPlayerSeekBar)).getMax());
	}

	@Test
	public void pausesSeeksAndSwitchesType() {
		open(1, R.id.rowSongExerciseButton);
		assertPlaying("Humming", "Exercise", false, "Pause");

		click(R.id.partialSongPlayerPauseButton);
		assertEquals("Play", text(R.id.partialSongPlayerPauseLabel));
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		click(R.id.partialSongPlayerPauseButton);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// Each forward adds 10000 ms and each rewind subtracts it: 0 → 10000 → 20000 → 10000.
		click(R.id.partialSongPlayerForwardButton);
		assertEquals(10000, position());
		click(R.id.partialSongPlayerForwardButton);
		assertEquals(20000, position());
		click(R.id.partialSongPlayerRewindButton);
		assertEquals(10000, position());
		// A short wait lets the time label refresh to the new position.
		waitMillis(300);
		assertEquals("00:00:10", text(R.id.partialSongPlayerTime));

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.partialSongPlayerSeekBar);
		seekBar.setProgress(5000);
		// Releasing the touch after setProgress(5000) must leave the player at 5000 ms.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(5000, position());

		// Switching type restarts the same song with its other file.
		click(R.id.fragmentSongPlayerDemoButton);
		assertPlaying("Humming", "Demo", true, "Pause");
		click(R.id.fragmentSongPlayerExerciseButton);
		assertPlaying("Humming", "Exercise", false, "Pause");
	}

	@Test
	public void skipsBetweenSongsAndStopsAtTheEnds() {
		open(2, R.id.rowSongExerciseButton);
		// Next from Sirens' exercise moves to Scales and starts its demo.
		click(R.id.partialSongPlayerNextButton);
		assertPlaying("Scales", "Demo", true, "Pause");
		// After 3 s in the last song, Next has nowhere to go: it rewinds to 0 and pauses, and the
		// next-song link is hidden.
		waitMillis(3000);
		click(R.id.partialSongPlayerNextButton);
		assertPlaying("Scales", "Demo", true, "Play");
		assertEquals(0, position());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.fragmentSongPlayerNextSong).getVisibility());

		// Three steps back from Scales go through Sirens (via the link), then Humming, then
		// Introduction, whose type label is empty and whose previous link is hidden.
		click(R.id.fragmentSongPlayerPreviousSong);
		click(R.id.partialSongPlayerPreviousButton);
		click(R.id.partialSongPlayerPreviousButton);
		assertPlaying("Introduction", "", true, "Pause");
		assertEquals(View.INVISIBLE, view.findViewById(R.id.fragmentSongPlayerPreviousSong).getVisibility());
		// In the first song, Previous after 3 s only rewinds to 0 and keeps playing.
		waitMillis(3000);
		click(R.id.partialSongPlayerPreviousButton);
		assertEquals(0, position());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void rewindsAndPausesWhenASongEnds() {
		open(3, R.id.rowSongDemoButton);
		// At the end of a song the player rewinds to 0 and pauses instead of moving on.
		waitMillis(DURATION + 500);
		assertPlaying("Scales", "Demo", true, "Play");
		assertEquals(0, position());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
	}

	/**
	 * answer is the dialog button to press: positive plays demos followed by exercises, negative
	 * plays exercises only.
	 */
	private void playAll(int answer) {
		// The Play all button lives in the list fragment and is reached through the activity's
		// view tree.
		activity.findViewById(R.id.fragmentSongSelectionPlayAll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(answer).performClick();
		view = shown(activity);
	}

	@Test
	public void playAllWithDemosPlaysEachDemoThenItsExerciseIfAny() {
		// With Sirens' exercise removed, play-all must go from Sirens' demo straight to Scales.
		HandlerSongs.getSongs().get(2).setFileDescriptorExercise(null);
		playAll(DialogInterface.BUTTON_POSITIVE);
		// Play-all begins at Humming, not at Introduction.
		assertPlaying("Humming", "Demo", true, "Pause");
		// Each wait of DURATION + 100 ms lets one file run out, which advances the sequence by one
		// step.
		waitMillis(DURATION + 100);
		assertPlaying("Humming", "Exercise", false, "Pause");
		waitMillis(DURATION + 100);
		assertPlaying("Sirens", "", true, "Pause");
		waitMillis(DURATION + 100);
		assertPlaying("Scales", "Demo", true, "Pause");
	}

	@Test
	public void playAllWithoutDemosPlaysTheExercises() {
		playAll(DialogInterface.BUTTON_NEGATIVE);
		assertPlaying("Humming", "Exercise", false, "Pause");
		waitMillis(DURATION + 100);
		assertPlaying("Sirens", "Exercise", false, "Pause");
		// Two Previous clicks from Sirens still land on Humming's exercise.
		click(R.id.partialSongPlayerPreviousButton);
		click(R.id.partialSongPlayerPreviousButton);
		assertPlaying("Humming", "Exercise", false, "Pause");
	}

	@Test
	public void aSongTheDecoderRefusesShowsTheErrorAndTheScreenStaysUsable() {
		// The decoder throws for Sirens' demo, so opening that song fails.
		ShadowMediaPlayer.addException(source(HandlerSongs.getSongs().get(2).getFileDescriptorDemo()),
				new IOException("unsupported"));
		open(2, R.id.rowSongDemoButton);
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> shown = new ArrayList<View>();
		// Exactly one view on the screen must show the play-error text.
		activity.getWindow().getDecorView().findViewsWithText(shown,
				activity.getString(R.string.error_play_song), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());

		// Next still works after the failure and plays Scales' demo; Back then returns to the
		// list.
		click(R.id.partialSongPlayerNextButton);
		assertPlaying("Scales", "Demo", true, "Pause");
		activity.onBackPressed();
		assertTrue(shown(activity).findViewById(R.id.fragmentSongSelectionList) != null);
	}
}
