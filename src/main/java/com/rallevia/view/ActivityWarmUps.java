/*
 * Hosts the song list and the player for one gender. onCreate reads EXTRA_GENDER, loads that
 * gender's exercises through HandlerSongs and shows FragmentSongSelection. Row clicks arrive
 * through ListenerSong and the play-all dialog through DialogInterface.OnClickListener. Both go
 * through playWarmUp, which puts position, demo flag and play-all flag into the player fragment's
 * arguments and swaps it in. Back and the up button return from the player to the list, and finish
 * the activity from the list; the two fragments are created once and reused, with currentFragment
 * tracking which is shown.
 */
package com.rallevia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rallevia.R;
import com.rallevia.handler.HandlerSongs;
import com.rallevia.helper.Constants;
import com.rallevia.listener.ListenerSong;

import java.io.IOException;

public class ActivityWarmUps extends SherlockFragmentActivity implements ListenerSong, DialogInterface.OnClickListener {
	private static final String TAG = "ActivityWarmUps";
	private Fragment currentFragment;
	private FragmentSongSelection fragmentSongSelection;
	private FragmentSongPlayer fragmentSongPlayer;
	private int gender;
	private AlertDialog.Builder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warm_ups);
		
		ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(false);
	    actionBar.setDisplayShowHomeEnabled(false);
	    
	    builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.play_all);
	    builder.setMessage(R.string.play_all_dialog_message);
	    builder.setPositiveButton(R.string.play_all_dialog_positive, this);
	    builder.setNegativeButton(R.string.play_all_dialog_negative, this);
		
		/*
		 * Gender passed as extra.
		 */
		Intent intent = getIntent();
		if (intent == null) {
			setGender(Constants.FEMALE);
		} else {
			// A missing intent or extra falls back to FEMALE.
			setGender(intent.getIntExtra(Constants.EXTRA_GENDER, Constants.FEMALE));
		}
		
		/*
		 * Gender
		 */
		TextView tvGender = (TextView) findViewById(R.id.activityWarmUpsGender);
		tvGender.setText(getGender());
		
		// The fragments are created only after a successful load, so after an IOException none is
		// shown.
		try {
			if (gender == Constants.FEMALE) {
				HandlerSongs.loadSongs(this, Constants.FEMALE_ASSETS_FOLDER);
 			} else {
 				HandlerSongs.loadSongs(this, Constants.MALE_ASSETS_FOLDER);
 			}
			
			fragmentSongSelection = new FragmentSongSelection();
			fragmentSongPlayer = new FragmentSongPlayer();
			changeFragment(fragmentSongSelection);
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	public String getGender() {
		return gender == Constants.MALE ? getString(R.string.male) : getString(R.string.female);
	}

	public void setGender(int pGender) {
		this.gender = pGender;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_website, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.menu_homepage) {
			Uri uri = Uri.parse(Constants.HOMEPAGE);
	    	Intent intentHomepage = new Intent(Intent.ACTION_VIEW, uri);
	    	startActivity(intentHomepage);
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// From the player this shows the list again; otherwise the activity finishes.
		if (currentFragment == fragmentSongPlayer) {
			changeFragment(fragmentSongSelection);
		} else {
			finish();
		}
	}
	
	/*
	 * Utils
	 */
	public void changeFragment(Fragment fragment) {
		// The first call always proceeds because currentFragment is null; asking for the fragment
		// already shown skips both the transaction and the title change.
		if (!(currentFragment != null && fragment == currentFragment)) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.activityWarmUpsFragments, fragment);
			ft.commit();
			currentFragment = fragment;
			
			if (currentFragment == fragmentSongSelection) {
				getSupportActionBar().setTitle(getString(R.string.back));
			} else {
				getSupportActionBar().setTitle(getString(R.string.menu));
			}
		}
	}
	
	private void playWarmUp(int position, boolean demo, boolean playAll) {
		Bundle extras = new Bundle();
		extras.putInt(Constants.EXTRA_SONG_POSITION, position);
		extras.putBoolean(Constants.EXTRA_SONG_TYPE, demo);
		extras.putBoolean(Constants.EXTRA_PLAY_ALL, playAll);
		// The one player instance is reused, so these arguments replace those of the previous
		// play.
		fragmentSongPlayer.setArguments(extras);
		
		changeFragment(fragmentSongPlayer);
	}
	
	/*
	 * OnClick
	 */
	public void onClickPlayAll(View view) {
		// A new dialog is built from the shared builder each time; both its buttons call onClick
		// below.
		builder.create().show();
	}
	
	/*
	 * Listener
	 */
	@Override
	public void onDemoClick(int position) {
		playWarmUp(position, true, false);
	}
	
	@Override
	public void onExerciseClick(int position) {
		playWarmUp(position, false, false);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Play all always starts at position 1; the positive button gives demo true, the negative
		// demo false, both with playAll true.
		playWarmUp(1, which == DialogInterface.BUTTON_POSITIVE, true);
	}
}
