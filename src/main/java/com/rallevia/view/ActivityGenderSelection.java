/*
 * Opening screen: the male and female buttons start ActivityWarmUps with EXTRA_GENDER set to MALE
 * or FEMALE. The homepage and ad buttons, like the menu's homepage item, open a fixed URL through
 * an ACTION_VIEW intent handled by whatever app claims it. The click methods are public and take a
 * View, the form layouts use for onClick attributes.
 */
package com.rallevia.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rallevia.R;
import com.rallevia.helper.Constants;

public class ActivityGenderSelection extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_selection);
        
        ActionBar actionBar = getSupportActionBar();
        // Logo, title and home icon are all hidden, so the bar holds only the menu.
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }
    
    public void onClickMale(View view) {
    	Intent intentWarmUp = new Intent(this, ActivityWarmUps.class);
    	intentWarmUp.putExtra(Constants.EXTRA_GENDER, Constants.MALE);
    	startActivity(intentWarmUp);
    }
    
    public void onClickFemale(View view) {
    	Intent intentWarmUp = new Intent(this, ActivityWarmUps.class);
    	intentWarmUp.putExtra(Constants.EXTRA_GENDER, Constants.FEMALE);
    	startActivity(intentWarmUp);
    }
    
    public void onClickHomepage(View view) {
    	viewHomepage(Constants.HOMEPAGE);
    }
    
    public void onClickAd(View view) {
    	viewHomepage(Constants.HOMEPAGE_AD);
    }
    
    private void viewHomepage(String url) {
    	Uri uri = Uri.parse(url);
    	Intent intentHomepage = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(intentHomepage);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_website, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, so all selections count as handled here.
		if (item.getItemId() == R.id.menu_homepage) {
			viewHomepage(Constants.HOMEPAGE);
		}
		
		return true;
	}
}
