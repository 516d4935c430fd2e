/*
 * Robolectric tests drive MainActivity through its controller and check its grid, adapter, buttons
 * and ad, setting the SharedPreferences flags fav<N> and pro directly to arrange state. Work
 * posted to the main looper runs only when a test idles it, and filtering and Picasso loads finish
 * on other threads, so helpers poll with short sleeps and looper idling before asserting. tapRow
 * returns the intent of the next started activity, and the last test feeds that intent to PreView.
 */
package com.synotra.mermaidskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so tests can deliver a new intent to the running activity later.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private void launch() {
		// setup() carries the activity through create, start and resume, so it is visible before
		// any row is read.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private static void idle() {
		// Posted tasks run only when the looper is idled here, so skipping this leaves the
		// activity's queued work undone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until Picasso, which loads on its own threads and delivers in batches, sets the picture. */
	private static Drawable picture(ImageView view) throws InterruptedException {
		// Each round sleeps 10 ms and advances the looper clock 50 ms, so delayed deliveries can
		// fire; after 500 rounds (at least 5 s) it gives up and returns null.
		for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return view.getDrawable();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the file name must match the app's, or the flags set here never
		// reach it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.synotra.mermaidskin", 0);
	}

	private View row(int i) {
		// getChildAt indexes the views that are laid out, not adapter positions; the two agree
		// only while the grid is scrolled to the top.
		return activity.gridView.getChildAt(i);
	}

	private int star(int i) {
		// getCreatedFromResId gives the resource the star drawable was built from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView)row(i).findViewById(R.id.fav)).getDrawable()).getCreatedFromResId();
	}

	private boolean locked(int i) {
		return row(i).findViewById(R.id.lock).getVisibility() == View.VISIBLE;
	}

	/** Types or submits a query and waits until the adapter's filter publishes its results. */
	private SearchView search(String query, boolean submit) throws InterruptedException {
		// An array so the anonymous observer can set the flag from inside.
		final boolean[] published = {false};
		// Registered before the query is set so an early publish is not missed; observers are
		// never removed, so each search adds one more.
		activity.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				published[0] = true;
			}
		});
		SearchView searchView = (SearchView)activity.getWindow().getDecorView().findViewById(R.id.search);
		searchView.setQuery(query, submit);
		// Filter works on a background thread and publishes through the main looper, so the loop
		// both sleeps and idles.
		for (int i = 0; i < 500 && !published[0]; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(published[0]);
		return searchView;
	}

	private Intent tapRow(int i) {
		row(i).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startListsEverySkinWithThumbNameAndStar() throws InterruptedException {
		launch();
		// Adapter positions run from 0 to 41.
		assertEquals(42, activity.gridView.getCount());
		assertEquals("Mermaid", activity.adapter.getItem(0));
		assertEquals("Blue Mermaid", activity.adapter.getItem(3));
		assertEquals("Storm Siren", activity.adapter.getItem(41));
		assertEquals("Mermaid", ((TextView)row(0).findViewById(R.id.listText)).getText().toString());
		BitmapDrawable thumb = (BitmapDrawable)picture((ImageView)row(0).findViewById(R.id.listImage));
		// Thumbs arrive decoded at 100 by 100 pixels.
		assertEquals(100, thumb.getBitmap().getWidth());
		assertEquals(100, thumb.getBitmap().getHeight());
		assertEquals(R.drawable.fav_un, star(0));
		assertFalse(locked(0));
		// Without pro, an ad is requested at start-up.
		assertTrue(activity.interstitialAd.a());
	}

	@Test
	public void searchFiltersByPrefixAndLeavesFavouritesAsTheyAre() throws InterruptedException {
		launch();
		// Matching ignores case: "mERm" finds the three names starting with "Mermaid".
		search("mERm", false);
		assertEquals(3, activity.gridView.getCount());
		assertEquals("Mermaid Princess", ((TextView)row(2).findViewById(R.id.listText)).getText().toString());

		SearchView searchView = search("sea", true);
		assertEquals(3, activity.gridView.getCount());
		// Submitting also takes focus away from the search view.
		assertFalse(searchView.hasFocus());

		search("zzz", false);
		assertEquals(0, activity.gridView.getCount());
		// An empty query restores all 42 skins.
		search("", false);
		assertEquals(42, activity.gridView.getCount());

		prefs().edit().putBoolean("fav5", true).commit();
		activity.showFavButton.performClick();
		search("zzz", false);
		// "zzz" matched nothing before, yet in the favourites view the one marked skin still
		// shows, so the query does not narrow favourites.
		assertEquals(1, activity.gridView.getCount());
	}

	@Test
	public void starTogglesTheFavouriteOfTheSkinsPlaceInData() throws InterruptedException {
		launch();
		search("sea", false);
		row(1).findViewById(R.id.fav).performClick();
		idle();
		// Under "sea" the second row is skin 10 in the full data, so the key is fav10 and not
		// fav1.
		assertTrue(prefs().getBoolean("fav10", false));
		assertEquals(R.drawable.fav, star(1));

		row(1).findViewById(R.id.fav).performClick();
		idle();
		assertFalse(prefs().getBoolean("fav10", false));
		assertEquals(R.drawable.fav_un, star(1));
	}

	@Test
	public void longPressTogglesTheFavouriteWithoutOpeningThePreview() {
		launch();
		// true means the long press was consumed, so no click follows and no preview starts.
		assertTrue(row(2).performLongClick());
		idle();
		assertTrue(prefs().getBoolean("fav2", false));
		assertEquals(R.drawable.fav, star(2));
		assertNull(shadowOf(activity).getNextStartedActivity());

		row(2).performLongClick();
		assertFalse(prefs().getBoolean("fav2", false));
	}

	@Test
	public void favouritesListsMarkedSkinsWithTheLockFromIndexFortyAndAllListsEverySkin()
			throws InterruptedException {
		launch();
		prefs().edit().putBoolean("fav2", true).putBoolean("fav39", true).putBoolean("fav40", true).commit();
		// This query is set before switching views; the favourites list below still shows every
		// marked skin.
		search("mermaid p", false);

		activity.showFavButton.performClick();
		idle();
		assertEquals(3, activity.gridView.getCount());
		// Skins 2, 39 and 40 are marked, so the list holds 3 rows, led by skin 2.
		assertEquals("Mermaid Princess", activity.adapter.getItem(0));
		assertFalse(locked(1));
		// Skin 39 has no lock and skin 40 has one, so locking begins at index 40.
		assertTrue(locked(2));

		prefs().edit().putBoolean("pro", true).commit();
		// Setting pro alone changes nothing on screen until the grid is refreshed.
		activity.refreshGrid();
		idle();
		assertFalse(locked(2));

		activity.showAllButton.performClick();
		idle();
		// All skins again, with the earlier "mermaid p" query no longer narrowing the grid.
		assertEquals(42, activity.gridView.getCount());
		assertFalse(locked(2));
	}

	@Test
	public void previewStartsOnceTheAdIsClosedOrAtOnceWithoutAnAd() {
		launch();
		// With an ad loaded the tap starts nothing yet; idling runs the ad's close callback, which
		// then starts the preview.
		assertNull(tapRow(3));
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreView.class.getName(), intent.getComponent().getClassName());
		assertEquals("Blue Mermaid", intent.getStringExtra("name"));
		// Here pos carries the adapter position of the tapped row, 3.
		assertEquals(3, intent.getIntExtra("pos", -1));
		assertEquals("thumb_d", intent.getStringExtra("thumb"));
		assertEquals("skin_d", intent.getStringExtra("skin"));

		// The first tap used up the ad, so this tap starts the preview at once.
		assertEquals("Mermaid", tapRow(0).getStringExtra("name"));

		controller.newIntent(new Intent(activity, MainActivity.class));
		// After a new intent an ad is loaded again.
		assertTrue(activity.interstitialAd.a());
	}

	@Test
	public void proLoadsNoAdAndStartsThePreviewAtOnce() {
		// Set before launch so the activity sees pro from its first start.
		prefs().edit().putBoolean("pro", true).commit();
		launch();
		assertFalse(activity.interstitialAd.a());
		assertEquals("Mermaid Princess", tapRow(2).getStringExtra("name"));

		controller.newIntent(new Intent(activity, MainActivity.class));
		assertFalse(activity.interstitialAd.a());
		assertEquals("Mermaid Queen", tapRow(1).getStringExtra("name"));
	}

	@Test
	public void preViewShowsTheSkinItIsHanded() throws InterruptedException {
		launch();
		tapRow(1);
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Building PreView from the very intent MainActivity started checks that both sides use
		// the same extras.
		PreView preView = Robolectric.buildActivity(PreView.class, intent).setup().get();
		assertEquals("Mermaid Queen", ((TextView)preView.findViewById(R.id.previewName)).getText().toString());
		assertNotNull(picture((ImageView)preView.findViewById(R.id.previewThumb)));
		assertNotNull(picture((ImageView)preView.findViewById(R.id.previewSkin)));
	}
}
