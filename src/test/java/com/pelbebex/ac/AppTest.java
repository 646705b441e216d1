package com.pelbebex.ac;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelbebex.ac.recorder.ATUEventSequence;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import host.AppStart;
import relay.RelayController;

/** The app as AppStart starts it, pointed at a relay controller stand-in of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	RelayController controller;
	ActivityController<ATUMainActivity> app;
	ATUMainActivity main;

	@Before
	public void pointAtController() throws IOException {
		// Frames take no time, so only the tests and the app move the clock
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// Port 0 takes a free port. pointAt stores it before any test builds the activity.
		controller = new RelayController(0, false);
		AppStart.pointAt(controller);
	}

	@After
	public void closeApp() throws IOException {
		if (app != null) {
			// Tests that end the activity themselves set app to null, so it is not destroyed
			// twice.
			app.pause().stop().destroy();
		}
		controller.close();
	}

	void start() {
		app = AppStart.startApp();
		main = app.get();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) main.findViewById(id);
	}

	ATUControlPanelFragment panel() {
		return (ATUControlPanelFragment) main.getFragmentManager().findFragmentById(R.id.container);
	}

	void idle(long millis) {
		// Moves only the looper's clock. The socket threads run in real time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void touch(int id, int action) {
		// Coordinates 0,0 fall inside the view, so the touch reaches it.
		view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** A tap on a button in toggle mode. */
	void tap(int id) {
		touch(id, MotionEvent.ACTION_DOWN);
		touch(id, MotionEvent.ACTION_UP);
	}

	/**
	 * Waits until the controller has taken n commands and the app has read its answers, then gives
	 * them as hex pairs, e.g. "0101 0204".
	 */
	String sent(int n) {
		AppStart.waitFor(() -> controller.getCommands().size() >= n);
		// Two read intervals give the socket thread time to read the answers before the looper
		// runs.
		AppStart.pause(2 * ATUSocketThread.READ_INTERVAL_MILLISECONDS);
		shadowOf(getMainLooper()).idle();
		StringBuilder s = new StringBuilder();
		for (byte[] c : controller.getCommands()) {
			// Two bytes per command, port then code, so [1, 2] gives "0102".
			s.append(String.format(" %02X%02X", c[0], c[1]));
		}
		return s.toString().trim();
	}

	/** Moves the clock 1 ms at a time, as the app's threads follow, until the controller has taken n commands. */
	void idleUntilSent(int n) {
		// At most 2000 steps, which is 2 s of app time and about 40 s in real time.
		for (int i = 0; i < 2000 && controller.getCommands().size() < n; i++) {
			idle(1);
			AppStart.pause(20);
		}
	}

	String connectTitle() {
		return AppStart.connectItem(main).getTitle().toString();
	}

	AlertDialog dialog() {
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the open input dialog and presses OK. */
	void answer(String text) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.simp_user_input)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Saves a sequence that toggles relay 1 at 500 ms and at 1500 ms. */
	void saveSequence(String name) {
		ATUEventSequence s = new ATUEventSequence(RuntimeEnvironment.getApplication());
		s.init("");
		idle(500);
		// With init at 0, the idles put the events at 500 and 1500 ms.
		s.append((byte) 1, (byte) 1);
		idle(1000);
		s.append((byte) 1, (byte) 1);
		s.save(name);
	}
}
