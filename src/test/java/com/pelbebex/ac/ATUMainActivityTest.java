/*
 * Checks the main activity around the panel: the splash timing, the drawer's list of saved
 * sequences, the settings, the info pages, and the sequence player with its delete. Tests use
 * AppTest's helpers and start the app through AppStart. The player tests share openPlayer, which
 * saves one sequence of two relay-1 toggles 1 s apart and selects it in the drawer.
 */
package com.pelbebex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import host.AppStart;
import relay.RelayController;

public class ATUMainActivityTest extends AppTest {

	@Test
	public void startShowsManualControlAndTheSplashClosesAfterOneSecond() {
		// The activity is built without start() so the splash is driven here: it must still be
		// open after 500 ms and finishing after 1 s.
		app = Robolectric.buildActivity(ATUMainActivity.class).setup();
		main = app.get();
		ListView drawer = view(R.id.navigation_drawer);
		assertEquals("Manual Control", drawer.getItemAtPosition(0));
		assertEquals(ATUControlPanelFragment.MODE_MANUAL_CONTROL, panel().getControlMode());
		assertEquals(View.VISIBLE, view(R.id.ctl_ll_recorder).getVisibility());

		Intent splash = shadowOf(main).getNextStartedActivity();
		Activity splashActivity = Robolectric.buildActivity(ATUSplashActivity.class, splash).setup().get();
		idle(500);
		assertFalse(splashActivity.isFinishing());
		idle(500);
		assertTrue(splashActivity.isFinishing());
	}

	@Test
	public void drawerListsSavedSequencesAndOpensTheirPlayer() {
		// The drawer lists Manual Control and then the saved names. 'bend', saved after the first
		// listing, appears only after the home item opens the drawer and it rereads the list.
		// Position 2 then picks 'lift' and opens its player.
		saveSequence("lift");
		start();
		ListView list = view(R.id.navigation_drawer);
		DrawerLayout drawer = view(R.id.drawer_layout);
		assertEquals(2, list.getCount());

		saveSequence("bend");
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("bend", list.getItemAtPosition(1));
		assertEquals("lift", list.getItemAtPosition(2));

		shadowOf(list).performItemClick(2);
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("Playing: lift", ((TextView) view(R.id.ctl_sequence_label)).getText().toString());
	}

	/** Robolectric draws no frames, so the drawer's slide is stepped here. */
	void slide(DrawerLayout drawer) {
		// Fifty steps of 20 ms give the slide a full second of clock.
		for (int i = 0; i < 50; i++) {
			drawer.computeScroll();
			idle(20);
		}
	}

	@Test
	public void settingsChooseTheControllerAndABadPortIsRefused() throws Exception {
		start();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ATUPreferencesActivity settings = Robolectric.buildActivity(ATUPreferencesActivity.class, intent).setup().get();
		EditTextPreference port = (EditTextPreference) settings.findPreference(main.getString(R.string.prefkey_port));

		// A second controller on a free port is written into the port setting. Pausing
		// disconnects, resuming connects to the new port, and a tap reaches it. A port that is not
		// a number makes resume show the invalid-address toast.
		RelayController other = new RelayController(0, false);
		port.setText("" + other.getPort());
		app.pause();
		AppStart.waitFor(() -> connectTitle().equals(main.getString(R.string.w_Connect)));
		app.resume();
		AppStart.waitFor(() -> connectTitle().equals(main.getString(R.string.w_Disconnect)));
		tap(R.id.ctl_actuator1_up);
		AppStart.waitFor(() -> other.getCommands().size() == 1);
		other.close();

		port.setText("port");
		app.pause().resume();
		assertEquals(main.getString(R.string.exception_invalid_address), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndManualShowPagesThatShipWithTheApp() throws Exception {
		start();
		int[] items = {R.id.menu_about, R.id.menu_manual};
		String[] pages = {"about.html", "manual.html"};
		// Each menu item's intent names the activity to build by class name, so one loop covers
		// both pages. The asset must also exist and be non-empty.
		for (int i = 0; i < 2; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			Activity page = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			assertTrue(page.getAssets().open(pages[i]).available() > 0);
		}
	}

	/** Picks the saved sequence "lift" in the drawer and waits for the player to load it. */
	void openPlayer() {
		saveSequence("lift");
		start();
		shadowOf((ListView) view(R.id.navigation_drawer)).performItemClick(1);
		// An end label of 00:01 shows the 1.5 s sequence has loaded.
		AppStart.waitFor(() -> "00:01".equals(((TextView) view(R.id.ctl_sequence_end)).getText().toString()));
	}

	@Test
	public void playSendsTheSequenceAtItsOffsetsThenRestoresThePanel() {
		openPlayer();
		ProgressBar progress = view(R.id.ctl_play_progress);
		// The maximum of 1500 is the sequence's length in ms. Play sends all-off first and locks
		// the drawer, and back only toasts without finishing the activity.
		assertEquals(1500, progress.getMax());

		tap(R.id.ctl_actuator1_up); // the player only listens, so this sends nothing
		long clicked = SystemClock.uptimeMillis();
		view(R.id.ctl_replay_toggle).performClick();
		assertEquals("0004", sent(1));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				((DrawerLayout) view(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
		main.onBackPressed();
		assertEquals(main.getString(R.string.w_msg_back_playing), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// The events are due from a little after the click on; each is taken and answered in turn
		idle(clicked + 490 - SystemClock.uptimeMillis());
		idleUntilSent(2);
		assertEquals("0004 0101", sent(2));
		idle(clicked + 1490 - SystemClock.uptimeMillis());
		idleUntilSent(3);
		assertEquals("0004 0101 0101", sent(3));
		assertTrue(progress.getProgress() >= 1000);
		// One more millisecond ends the play: all-off is sent, the progress returns to 0 and the
		// drawer unlocks.
		idle(1);
		assertEquals("0004 0101 0101 0004", sent(4));
		assertEquals(0, progress.getProgress());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
				((DrawerLayout) view(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

		// Starting and then stopping play each send all-off. After the stop, delete is enabled and
		// the panel no longer reports playing.
		view(R.id.ctl_replay_toggle).performClick();
		sent(5);
		view(R.id.ctl_replay_toggle).performClick();
		assertEquals("0004 0101 0101 0004 0004 0004", sent(6));
		assertTrue(view(R.id.ctl_replay_delete).isEnabled());
		assertFalse(panel().isPlaying());
	}

	@Test
	public void deleteRemovesTheSequenceAndReturnsToManualControl() {
		openPlayer();

		// Delete asks for confirmation and then returns to manual control. The client count falls
		// to one when the player's connection closes, the drawer lists only Manual Control, and
		// the event table in atu.db is empty.
		view(R.id.ctl_replay_delete).performClick();
		confirm();
		AppStart.waitFor(() -> panel().getControlMode() == ATUControlPanelFragment.MODE_MANUAL_CONTROL
				&& connectTitle().equals(main.getString(R.string.w_Disconnect)));
		// The player that was left has closed its connection
		AppStart.waitFor(() -> controller.getClients() == 1);
		assertEquals(1, ((ListView) view(R.id.navigation_drawer)).getCount());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("atu.db").getPath(), null, 0);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "event"));
		db.close();
	}
}
