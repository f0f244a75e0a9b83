/*
 * Shows an about screen whose three action-bar tabs sit alongside a swipeable pager, offers a
 * share action for the app's store listing, and starts intents on behalf of its pages. The
 * activity is handed to the pager adapter and to the page and tab listeners, which connect pager
 * and tabs to each other. Any failure to start an intent becomes a short toast and a log entry
 * instead of a crash.
 */
package com.brimelio.cuaderno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.brimelio.cuaderno.fragments.acerca.IntentCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.LogUtil;

public class AboutActivity extends AppCompatActivity implements IntentCallback {

	/**
	 * Title resources for the tabs; onCreate adds one tab per entry in this order, so tab index
	 * follows array index.
	 */
	static final int[] tabTitles = { R.string.about_title_acerca, R.string.about_title_contact, R.string.about_title_apps };
	
	ViewPager viewPager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_acerca);  
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Tab navigation mode is what makes the tabs added below visible in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        AboutPagerAdapter aboutPagerAdapter = new AboutPagerAdapter(this,this, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(aboutPagerAdapter);
		// Starts on the first page, matching the first tab added below.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new AboutPageListener(this));

        AboutTabListener listener = new AboutTabListener(this);

        // Every tab shares the same listener, which receives the activity.
        for (int tabTitle : tabTitles) {
            ActionBar.Tab tab = actionBar.newTab().setText(tabTitle).setTabListener(listener);
            actionBar.addTab(tab);
        }

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        if (shareItem != null) {
        	// The provider comes from the share item declared in the about menu resource.
        	final ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        	final Intent myShareIntent = new Intent(Intent.ACTION_SEND);
        	myShareIntent.setType("text/plain");
        	myShareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        	// The shared text is the store listing address for whatever package is running, so
        	// each build shares its own listing.
        	myShareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        	myShareActionProvider.setShareIntent(myShareIntent);
        }
        return true;
    }

	@Override
	public final void startIntent(Intent intent) {
		try {
			startActivity(intent);
		}
		catch (Exception e) {
			Toast.makeText(this, R.string.no_aplicaciones, Toast.LENGTH_SHORT).show();
			LogUtil.error("AboutActivity", e);
		}
		
	}
}
