/*
 * Robolectric tests for the warm-up screen, which shows the chosen voice and hosts either the song
 * list or the player in one container. The static helpers start the activity with or without a
 * gender. They fetch the view of whichever fragment is in the container after draining queued
 * main-thread work, and they build list rows straight from the adapter. FragmentSongPlayerTest
 * reuses these helpers. Songs are read back through HandlerSongs' static list after each start.
 */
package com.rallevia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.R;
import com.rallevia.handler.HandlerSongs;
import com.rallevia.helper.Constants;
import com.rallevia.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityWarmUpsTest {
	/**
	 * Expected titles in list order; FragmentSongPlayerTest uses a title's index here to find its
	 * song.
	 */
	static final List<String> TITLES = Arrays.asList("Introduction", "Humming", "Sirens", "Scales");

	@Before
	public void answerForTheDecoder() {
		// Every data source reports a 30000 ms duration, so the shadow player can prepare without
		// decoding real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	static ActivityWarmUps start(Integer gender) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWarmUps.class);
		// A null gender leaves the extra out, to exercise the activity's default.
		if (gender != null) {
			intent.putExtra(Constants.EXTRA_GENDER, gender);
		}
		ActivityWarmUps activity = Robolectric.buildActivity(ActivityWarmUps.class, intent).setup().get();
		// Idling runs posted work, such as fragment transactions, before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static View shown(ActivityWarmUps activity) {
		// Fragment commits run later on the looper, so it is drained before looking up the current
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.activityWarmUpsFragments).getView();
	}

	static View row(ActivityWarmUps activity, int position) {
		ListView list = (ListView) shown(activity).findViewById(R.id.fragmentSongSelectionList);
		// Rows are made straight from the adapter with no view to reuse, so they exist even if the
		// ListView has not laid them out.
		return list.getAdapter().getView(position, null, list);
	}

	private static long exerciseLength(String file) throws Exception {
		// The asset length tells which voice's file a song was given, because the male and female
		// files share names.
		return RuntimeEnvironment.getApplication().getAssets().openFd(file).getLength();
	}

	@Test
	public void showsTheVoiceAndLoadsItsExercises() throws Exception {
		ActivityWarmUps male = start(Constants.MALE);
		assertEquals("Male", ((TextView) male.findViewById(R.id.activityWarmUpsGender)).getText().toString());
		Song humming = HandlerSongs.getSongs().get(1);
		assertEquals(exerciseLength("male/Humming.ogg"), humming.getFileDescriptorExercise().getLength());

		// Both an explicit female extra and no extra at all must select the female voice and its
		// files.
		for (Integer female : new Integer[] {Constants.FEMALE, null}) {
			ActivityWarmUps activity = start(female);
			assertEquals("Female", ((TextView) activity.findViewById(R.id.activityWarmUpsGender)).getText().toString());
			assertEquals(exerciseLength("female/Humming.ogg"),
					HandlerSongs.getSongs().get(1).getFileDescriptorExercise().getLength());
		}
	}

	@Test
	public void listsEverySongInIndexOrderWithItsButtons() {
		ActivityWarmUps activity = start(Constants.FEMALE);
		ListAdapter adapter = ((ListView) shown(activity).findViewById(R.id.fragmentSongSelectionList)).getAdapter();
		assertEquals(TITLES.size(), adapter.getCount());
		for (int i = 0; i < TITLES.size(); i++) {
			assertEquals(TITLES.get(i), ((Song) adapter.getItem(i)).getTitle());
		}

		View withoutExercise = row(activity, 0);
		// Row 0 hides the demo button and labels the other button Play, while row 2 shows both
		// buttons and labels it Exercise.
		assertEquals(View.INVISIBLE, withoutExercise.findViewById(R.id.rowSongDemoButton).getVisibility());
		assertEquals("Play", ((Button) withoutExercise.findViewById(R.id.rowSongExerciseButton)).getText().toString());
		View withExercise = row(activity, 2);
		assertEquals(View.VISIBLE, withExercise.findViewById(R.id.rowSongDemoButton).getVisibility());
		assertEquals("Exercise", ((Button) withExercise.findViewById(R.id.rowSongExerciseButton)).getText().toString());

		// Playing a row replaces the list with the player; for Introduction the demo/exercise
		// switch is gone.
		withoutExercise.findViewById(R.id.rowSongExerciseButton).performClick();
		View player = shown(activity);
		assertEquals("Introduction", ((TextView) player.findViewById(R.id.fragmentSongPlayerTitle)).getText().toString());
		assertEquals(View.GONE, player.findViewById(R.id.fragmentSongPlayerTypeButtons).getVisibility());

		// Passing row 0's view back as convertView checks that reuse restores the demo button, its
		// border and the Exercise label for row 2.
		View recycled = adapter.getView(2, withoutExercise, null);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.rowSongDemoButton).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.rowSongButtonBorder).getVisibility());
		assertEquals("Exercise", ((Button) recycled.findViewById(R.id.rowSongExerciseButton)).getText().toString());
	}

	@Test
	public void upAndBackLeaveThePlayerThenTheScreen() {
		ActivityWarmUps activity = start(Constants.FEMALE);
		// The action bar title follows the fragment: Back over the list, Menu over the player.
		assertEquals("Back", activity.getSupportActionBar().getTitle().toString());
		row(activity, 1).findViewById(R.id.rowSongDemoButton).performClick();
		assertTrue(shown(activity).findViewById(R.id.fragmentSongPlayerTitle) != null);
		assertEquals("Menu", activity.getSupportActionBar().getTitle().toString());

		// Up from the player returns to the list without leaving the screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(shown(activity).findViewById(R.id.fragmentSongSelectionList) != null);
		assertEquals("Back", activity.getSupportActionBar().getTitle().toString());
		row(activity, 1).findViewById(R.id.rowSongDemoButton).performClick();
		shown(activity);
		// Back likewise pops the player first and keeps the activity alive.
		activity.onBackPressed();
		assertTrue(shown(activity).findViewById(R.id.fragmentSongSelectionList) != null);
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.menu_homepage);
		ActivityGenderSelectionTest.assertBrowserOpened(activity, Constants.HOMEPAGE);
		// With the list showing, Back finishes the activity; opening the homepage just before does
		// not change that.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
