/*
 * Drives the manual control panel through its views and checks two things: the commands that reach
 * the relay controller, which sent returns as hex pairs [port, code], and how the controls look,
 * read through their alpha. Each test begins from AppTest's setup. The helpers here each wrap one
 * gesture, and those that need the looper or the app's threads to catch up idle or wait before
 * they return. Tests about kept state reopen Manual Control through the drawer, so the panel is
 * rebuilt from what it saved.
 */
package com.pelbebex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbebex.ac.recorder.ATUEvent;
import com.pelbebex.ac.recorder.ATUEventSequence;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppStart;

public class ATUControlPanelFragmentTest extends AppTest {

	float alpha(int id) {
		return view(id).getAlpha();
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Idles 100 ms after the selection so the change has reached the panel before the test checks
	 * its effect.
	 */
	void selectMode(int spinnerId, int mode) {
		((Spinner) view(spinnerId)).setSelection(mode);
		idle(100);
	}

	/** Opens Manual Control anew, as picking it in the drawer does. */
	void reopenManualControl() {
		// The old fragment is kept so the wait can tell a new panel from the old one. Waiting on
		// the title alone could pass before the swap, while the old panel is still connected.
		ATUControlPanelFragment old = panel();
		shadowOf((ListView) view(R.id.navigation_drawer)).performItemClick(0);
		AppStart.waitFor(() -> panel() != old && panel().isResumed()
				&& connectTitle().equals(main.getString(R.string.w_Disconnect)));
	}

	/**
	 * Polls instead of reading once, because the toast can appear only after the looper and the
	 * app's threads have run.
	 */
	void waitForToast(int stringId) {
		AppStart.waitFor(() -> main.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts recording through the record button and its confirmation. */
	void record() {
		// The record button first opens a confirmation, and recording begins only once confirm
		// presses OK.
		view(R.id.ctl_recorder_toggle).performClick();
		confirm();
	}

	/** Stops a recording of 1.5 s and answers the name dialog. */
	void stopRecording(String name) {
		// The 1.5 s idle gives the recording its length. The second click then opens the name
		// dialog, which answer fills in.
		idle(1500);
		view(R.id.ctl_recorder_toggle).performClick();
		answer(name);
	}

	/**
	 * Each click of the connect item flips the connection. The title and the actuator alpha change
	 * only after that change has gone through, so each alpha check waits for the title first.
	 */
	@Test
	public void connectMenuItemDisconnectsAndConnects() {
		start();
		assertEquals(ATUUtil.ALPHA_NORMAL, alpha(R.id.ctl_actuator1_up), 0);
		shadowOf(main).clickMenuItem(R.id.menu_connect);
		AppStart.waitFor(() -> connectTitle().equals(main.getString(R.string.w_Connect)));
		assertEquals(ATUUtil.ALPHA_DISABLED, alpha(R.id.ctl_actuator1_up), 0);

		shadowOf(main).clickMenuItem(R.id.menu_connect);
		AppStart.waitFor(() -> connectTitle().equals(main.getString(R.string.w_Disconnect)));
		assertEquals(ATUUtil.ALPHA_NORMAL, alpha(R.id.ctl_actuator1_up), 0);
	}

	@Test
	public void refusedConnectionLeavesConnectAndDimmedControls() throws Exception {
		// Closing the controller first makes the connection attempt fail. The activity is
		// therefore built directly, because start() would time out waiting for Disconnect.
		controller.close();
		app = Robolectric.buildActivity(ATUMainActivity.class).setup();
		main = app.get();
		AppStart.waitFor(() -> alpha(R.id.ctl_actuator1_up) == ATUUtil.ALPHA_DISABLED);
		assertEquals(main.getString(R.string.w_Connect), connectTitle());
		assertEquals(ATUUtil.ALPHA_DISABLED, alpha(R.id.ctl_multiple_up), 0);
	}

	/**
	 * The up tap sends [01,01], which toggles relay 1. The down tap sends [01,01] again to switch
	 * relay 1 off, then [02,01] to toggle relay 2, so relay 1 goes off before relay 2 goes on.
	 */
	@Test
	public void toggleTapsSwitchOffTheOppositeRelayFirst() {
		start();
		tap(R.id.ctl_actuator1_up);
		assertEquals("0101", sent(1));
		assertEquals(ATUUtil.ALPHA_HIGHLIGHTED, alpha(R.id.ctl_actuator1_up), 0);

		tap(R.id.ctl_actuator1_down);
		assertEquals("0101 0101 0201", sent(3));
		assertEquals(ATUUtil.ALPHA_NORMAL, alpha(R.id.ctl_actuator1_up), 0);
		assertEquals(ATUUtil.ALPHA_HIGHLIGHTED, alpha(R.id.ctl_actuator1_down), 0);
	}

	/**
	 * Mode 1 is momentary. A press sends [04,02], switching relay 4 on, and a release sends
	 * [04,12], switching it off.
	 */
	@Test
	public void momentaryPressStartsAndReleaseEnds() {
		start();
		selectMode(R.id.ctl_actuator2_mode, 1);
		touch(R.id.ctl_actuator2_down, MotionEvent.ACTION_DOWN);
		assertEquals("0402", sent(1));
		assertEquals(ATUUtil.ALPHA_HIGHLIGHTED, alpha(R.id.ctl_actuator2_down), 0);
		touch(R.id.ctl_actuator2_down, MotionEvent.ACTION_UP);
		assertEquals("0402 0412", sent(2));

		// A gesture that the system cancels ends the press too
		touch(R.id.ctl_actuator2_down, MotionEvent.ACTION_DOWN);
		touch(R.id.ctl_actuator2_down, MotionEvent.ACTION_CANCEL);
		assertEquals("0402 0412 0402 0412", sent(4));
	}

	/**
	 * Mode 2 is OFF. Choosing it while relay 1 is on sends one more toggle [01,01] to switch relay
	 * 1 off and dims the button, and later taps send nothing.
	 */
	@Test
	public void offModeSwitchesTheRelayOffAndModesAreKept() {
		start();
		tap(R.id.ctl_actuator1_up);
		sent(1);
		selectMode(R.id.ctl_actuator1_mode, 2);
		assertEquals("0101 0101", sent(2));
		assertEquals(ATUUtil.ALPHA_DISABLED, alpha(R.id.ctl_actuator1_up), 0);
		tap(R.id.ctl_actuator1_up);
		selectMode(R.id.ctl_actuator3_mode, 1);

		// After the panel is rebuilt, both modes are read back. A tap on the OFF actuator still
		// adds no command, so sent(2) still returns the same two.
		reopenManualControl();
		assertEquals("OFF", ((Spinner) view(R.id.ctl_actuator1_mode)).getSelectedItem());
		assertEquals("MOM", ((Spinner) view(R.id.ctl_actuator3_mode)).getSelectedItem());
		assertEquals(ATUUtil.ALPHA_DISABLED, alpha(R.id.ctl_actuator1_up), 0);
		tap(R.id.ctl_actuator1_up);
		assertEquals("0101 0101", sent(2));
	}

	/**
	 * Recreating the activity while the name dialog is open checks that the rebuilt panel comes up
	 * connected and still takes renames.
	 */
	@Test
	public void renamedActuatorsKeepTheirNames() {
		start();
		// The activity is recreated, as on rotation, while the name dialog is open
		view(R.id.ctl_actuator1_name).performClick();
		dialog();
		app.recreate();
		main = app.get();
		AppStart.waitFor(() -> panel() != null && panel().isResumed()
				&& connectTitle().equals(main.getString(R.string.w_Disconnect)));

		view(R.id.ctl_actuator1_name).performClick();
		answer("Lifter1");
		view(R.id.ctl_actuator2_name).performClick();
		answer("Tilt");
		view(R.id.ctl_actuator2_name).performClick();
		answer(" ");
		// 'Lifter1' is cut to six characters, 'Lifter'. The blank answer after 'Tilt' leaves
		// actuator 2 showing '2nd'.
		assertEquals("Lifter", text(R.id.ctl_actuator1_name));
		assertEquals("2nd", text(R.id.ctl_actuator2_name));

		reopenManualControl();
		assertEquals("Lifter", text(R.id.ctl_actuator1_name));
		assertEquals("2nd", text(R.id.ctl_actuator2_name));
	}

	@Test
	public void delaysAreKeptAndInputThatIsNoNumberIsZero() {
		start();
		view(R.id.ctl_actuator1_delay).performClick();
		answer("1234");
		view(R.id.ctl_actuator2_delay).performClick();
		answer("x");
		// '1234' is kept as its first three digits, '123', and 'x', which does not parse, shows 0.
		assertEquals("123", text(R.id.ctl_actuator1_delay));
		assertEquals("0", text(R.id.ctl_actuator2_delay));

		reopenManualControl();
		assertEquals("123", text(R.id.ctl_actuator1_delay));
	}

	@Test
	public void multipleUpTogglesEachEnabledActuatorWhenItsDelayHasPassed() {
		// The preferences are written before start so the panel reads them as it builds: actuator
		// 2 gets a 2 s delay and actuator 4 gets mode 2, OFF.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("actuator2_delay", "2").putInt("actuator4_mode", 2).commit();
		start();
		view(R.id.ctl_multiple_up).performClick();
		// Multiple up sends all-off [00,04], then toggles relays 1 and 5 at once. Relay 3,
		// actuator 2's up, follows only after its 2 s delay, and actuator 4 sends nothing because
		// it is OFF. The multiple down click in the meantime adds no command.
		assertEquals("0004 0101 0501", sent(3));
		view(R.id.ctl_multiple_down).performClick();
		idle(1000);
		assertEquals("0004 0101 0501", sent(3));
		idle(1000);
		assertEquals("0004 0101 0501 0301", sent(4));

		view(R.id.ctl_multiple_up).performClick();
		// A second press of multiple up sends only all-off. The third press starts a new run.
		assertEquals("0004 0101 0501 0301 0004", sent(5));

		// Leaving the app while a run waits for actuator 2 ends the run
		view(R.id.ctl_multiple_up).performClick();
		assertEquals("0004 0101 0501 0301 0004 0004 0101 0501", sent(8));
		// The activity is destroyed while actuator 2's delay is still pending, and the 2 s idle
		// runs past that delay afterwards. app is set to null so closeApp does not destroy it a
		// second time.
		app.pause().stop().destroy();
		app = null;
		idle(2000);
	}

	@Test
	public void recordingIsSavedUnderItsName() {
		start();
		record();
		DrawerLayout drawer = view(R.id.drawer_layout);
		// While recording, the drawer is locked closed and the delay row is hidden, and back only
		// shows a toast.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
		assertEquals(View.GONE, view(R.id.ctl_ll_delay).getVisibility());
		main.onBackPressed();
		assertEquals(main.getString(R.string.w_msg_back_recording), ShadowToast.getTextOfLatestToast());

		idle(500);
		tap(R.id.ctl_actuator1_up);
		sent(1);
		idle(1000);
		// 1.5 s after recording began, the label shows 00:01.
		assertEquals("Recording 00:01", text(R.id.ctl_sequence_label));
		stopRecording("lift");
		waitForToast(R.string.msg_sequence_created);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

		// The saved sequence holds one event, for relay 1, at an offset of at least 500 ms, which
		// matches the idle before the tap.
		ATUEventSequence saved = new ATUEventSequence(main);
		saved.load("lift");
		List<ATUEvent> events = saved.getEventList();
		assertEquals(1, events.size());
		assertEquals(1, events.get(0).relay);
		assertTrue(events.get(0).offSet >= 500);

		// A recording that reaches 30 minutes stops and asks for its name
		record();
		tap(R.id.ctl_actuator1_up);
		sent(2);
		// Idling 1 s past MAX_SEQUENCE_LENGTH_MILLS lets the panel stop on its own and open the
		// name dialog. Saving 'long' raises the count to 2.
		idle(ATUControlPanelFragment.MAX_SEQUENCE_LENGTH_MILLS + 1000);
		AppStart.waitFor(() -> dialog().isShowing());
		answer("long");
		AppStart.waitFor(() -> ATUEventSequence.getCount(main) == 2);
	}

	@Test
	public void emptyRecordingsAndShortOrTakenNamesAreRefused() {
		// 'lift' is saved first so the name is already taken. A recording with no events gives the
		// empty toast. 'ab' is refused with the empty-name title, 'lift' with the duplicated-name
		// title, and 'bend' is saved, making two in all.
		saveSequence("lift");
		start();
		record();
		stopRecording("empty");
		waitForToast(R.string.msg_empty_sequence);

		record();
		idle(500);
		tap(R.id.ctl_actuator1_up);
		sent(1);
		stopRecording("ab");
		AppStart.waitFor(() -> dialog().isShowing());
		assertEquals(main.getString(R.string.msg_sequence_creation_error_empty_name),
				((TextView) dialog().findViewById(R.id.simp_dialog_title)).getText().toString());
		answer("lift");
		AppStart.waitFor(() -> dialog().isShowing());
		assertEquals(main.getString(R.string.msg_sequence_creation_error_duplicated_name),
				((TextView) dialog().findViewById(R.id.simp_dialog_title)).getText().toString());
		answer("bend");
		waitForToast(R.string.msg_sequence_created);
		assertEquals(2, ATUEventSequence.getCount(main));
	}

	/**
	 * With five sequences saved, the record button shows the limit toast and the panel does not
	 * start recording.
	 */
	@Test
	public void recordingStopsAtFiveSavedSequences() {
		for (String name : new String[] {"one", "two", "three", "four", "five"}) {
			saveSequence(name);
		}
		start();
		view(R.id.ctl_recorder_toggle).performClick();
		assertEquals(main.getString(R.string.msg_sequence_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(false, panel().isRecording());
	}

	/**
	 * No heartbeat [0F,18] goes out after 18 s of idling. One has gone out by 20 s, and the next
	 * follows 20 s later.
	 */
	@Test
	public void heartbeatGoesOutEveryTwentySeconds() {
		start();
		idle(18000);
		assertEquals("", sent(0));
		idle(2000);
		assertEquals("0F18", sent(1));
		idle(20000);
		assertEquals("0F18 0F18", sent(2));
	}

	/**
	 * While recording, multiple up with the default settings queues all-off and the four up relays
	 * 1, 3, 5 and 7. The five saved events must lie at least 210 ms apart.
	 */
	@Test
	public void queuedWritesLeaveAtLeast210msBetweenThem() {
		start();
		record();
		view(R.id.ctl_multiple_up).performClick();
		assertEquals("0004 0101 0301 0501 0701", sent(5));
		stopRecording("pace");
		waitForToast(R.string.msg_sequence_created);

		ATUEventSequence saved = new ATUEventSequence(main);
		saved.load("pace");
		List<ATUEvent> events = saved.getEventList();
		assertEquals(5, events.size());
		for (int i = 1; i < events.size(); i++) {
			assertTrue(events.get(i).offSet - events.get(i - 1).offSet >= 210);
		}
	}
}
