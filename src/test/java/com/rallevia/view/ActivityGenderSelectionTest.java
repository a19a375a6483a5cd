/*
 * Robolectric tests for the voice-choice start screen. They check that the launcher opens it with
 * a bare action bar and a homepage menu item. They check that each voice button starts
 * ActivityWarmUps carrying its gender. They also check that the homepage button, menu item and ad
 * each open a browser view of their address. assertBrowserOpened is shared with
 * ActivityWarmUpsTest.
 */
package com.rallevia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;

import com.actionbarsherlock.app.ActionBar;
import com.rallevia.R;
import com.rallevia.helper.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityGenderSelectionTest {

	/** The start: the activity that the manifest names for the launcher. */
	@Test
	public void startsFromTheLauncherWithActionBarAndMenu() throws Exception {
		// The launcher intent comes from the manifest, so the cast below fails if a different
		// activity becomes the entry point.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rallevia");
		// asSubclass lets buildActivity take a class that is only known at runtime.
		Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityGenderSelection activity = (ActivityGenderSelection) Robolectric
				.buildActivity(start, launcher).setup().get();

		int options = activity.getSupportActionBar().getDisplayOptions();
		// Masking with the three flags requires each of them to be off; the other display options
		// are not checked.
		assertEquals(0, options & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME));
		// The PopupMenu only supplies an empty Menu to inflate into; the popup is never shown.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		// onCreatePanelMenu must return true for the options menu to be displayed.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertNotNull(menu.findItem(R.id.menu_homepage));
	}

	@Test
	public void voiceButtonsOpenTheWarmUpsWithTheirGender() {
		ActivityGenderSelection activity = Robolectric.setupActivity(ActivityGenderSelection.class);

		activity.findViewById(R.id.activityGenderSelectionMale).performClick();
		// getNextStartedActivity consumes the recorded intent, so the female click below is read
		// on its own.
		Intent male = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityWarmUps.class.getName(), male.getComponent().getClassName());
		// The default of -1 is what comes back if the extra is missing.
		assertEquals(Constants.MALE, male.getIntExtra(Constants.EXTRA_GENDER, -1));

		activity.findViewById(R.id.activityGenderSelectionFemale).performClick();
		assertEquals(Constants.FEMALE, shadowOf(activity).getNextStartedActivity()
				.getIntExtra(Constants.EXTRA_GENDER, -1));
	}

	@Test
	public void homepageButtonMenuAndProgramOpenTheWebsite() {
		ActivityGenderSelection activity = Robolectric.setupActivity(ActivityGenderSelection.class);

		activity.findViewById(R.id.activityGenderSelectionHomepage).performClick();
		assertBrowserOpened(activity, Constants.HOMEPAGE);
		shadowOf(activity).clickMenuItem(R.id.menu_homepage);
		assertBrowserOpened(activity, Constants.HOMEPAGE);
		activity.findViewById(R.id.activityGenderSelectionAd).performClick();
		assertBrowserOpened(activity, Constants.HOMEPAGE_AD);
		// Following the links must leave this screen running rather than finish it.
		assertFalse(activity.isFinishing());
	}

	/**
	 * Takes the next recorded start, so each call checks and consumes exactly one launch, in
	 * order.
	 */
	static void assertBrowserOpened(Activity activity, String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
