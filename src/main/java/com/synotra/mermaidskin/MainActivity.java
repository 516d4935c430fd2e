/*
 * Hosts the skin list: it puts a SkinAdapter behind the list view, swaps in a new adapter whenever
 * the all or favourites button is tapped, and sends search-box text to the current adapter's
 * filter. Row taps reach showAdThenStart, which either parks the intent in pendingIntent for the
 * interstitial listener or starts it at once. The "pro" preference read in onCreate decides
 * whether ad requests are made here and again in onNewIntent.
 */
package com.synotra.mermaidskin;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

	ListView gridView;
	ImageView showAllButton, showFavButton;
	MainActivity activity;
	SharedPreferences prefs;
	/**
	 * showingFavorites mirrors the mode of the adapter in use; proUnlocked is read only once, in
	 * onCreate, so a later change to the "pro" key is not seen by this class until it is created
	 * again.
	 */
	boolean showingFavorites, proUnlocked;
	/**
	 * Written by showAdThenStart and read inside the listener's b() callback, so it holds the last
	 * intent that went down the ad branch.
	 */
	Intent pendingIntent;
	/**
	 * Replaced on every mode button tap; the search listeners read this field at call time, so
	 * they always filter whichever adapter is current.
	 */
	SkinAdapter adapter;
	InterstitialAd interstitialAd;

	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
		}
	}

	private void loadAdRequest() {
		AdRequest adRequest = new AdRequest.Builder()
		      .b("YOUR_TEST_DEVICE_ID").a();
	    interstitialAd.a(adRequest);
	}

	/**
	 * Called from SkinAdapter's row click listener. When interstitialAd.a() is true the intent is
	 * stored and started later by the listener's b() callback, which reads pendingIntent;
	 * otherwise the preview opens immediately.
	 */
	public void showAdThenStart (Intent intent) {
		if (interstitialAd.a()) {
		    interstitialAd.b();
		    pendingIntent = intent;
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Used after a favourite toggle so that every visible row is rebuilt and redraws its favourite
	 * icon from preferences.
	 */
	public void refreshGrid() {
		gridView.invalidateViews();
		gridView.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Handle search
		handleSearchIntent(getIntent());

		//Get layout elements by id
		gridView = (ListView)findViewById(R.id.gridView);
		showAllButton = (ImageView)findViewById(R.id.showAll);
		showFavButton = (ImageView)findViewById(R.id.showFav);

		//Get activity reference
		activity = this;

		//Get shared preferences
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		//Interstitial ad; the pending intent is started once the ad is closed
		interstitialAd = new InterstitialAd(this);
		interstitialAd.a(getString(R.string.ad_unit_id));
		interstitialAd.a(new AdListener() {
		    @Override
		    public void a() {
		      super.a();
		    }

		    @Override
		    public void b() {
		    	startActivity(pendingIntent);
		    }
		});

		//Setup Grid (Favorites / Paid)
		showingFavorites = false;
		// A missing key defaults to false, so an install that never stored "pro" is treated as not
		// pro and requests ads.
		proUnlocked = prefs.getBoolean("pro", false);

		//Load ad only if not PRO
		if(!proUnlocked) {
			loadAdRequest();
		}

		// The first adapter shows all skins, matching showingFavorites being false.
		adapter = new SkinAdapter(activity, false);

		//Setting List View
		gridView.setAdapter(adapter);
		gridView.setTextFilterEnabled(true);

		//Setting button's actions
		showAllButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				showingFavorites = false;
				// A fresh adapter is built instead of flipping a mode flag, so the favourite lists
				// are read from preferences again and any earlier search filter is dropped.
				adapter = new SkinAdapter(activity, false);
				gridView.setAdapter(adapter);
			}
		});
		showFavButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				showingFavorites = true;
				adapter = new SkinAdapter(activity, true);
				gridView.setAdapter(adapter);
		    }
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		//Setting search field
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// If the search item has no action view this cast yields null and the next call throws.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false);
	    searchView.setFocusable(true);
	    searchView.requestFocusFromTouch();

	    //Handling search callbacks
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke asks for a new Filter and filters the current adapter by name
				// prefix; an empty string matches every name.
				adapter.getFilter().filter(newText);
		    	return true;
			}

			@Override
		    public boolean onQueryTextSubmit(String query) {
				adapter.getFilter().filter(query);
		    	// Submitting filters the same way as typing, then takes focus off the search
		    	// field.
		    	searchView.clearFocus();
				return true;
		    }
		});

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent reaching this running activity also requests a fresh ad, unless PRO is
		// unlocked.
		if(!proUnlocked) {
			loadAdRequest();
		}
	    handleSearchIntent(intent);
	    super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

}
