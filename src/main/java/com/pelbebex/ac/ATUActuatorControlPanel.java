/*
 * Presents four actuators, each with an up and a down relay port, and turns button touches into
 * two-byte messages (port, flag) sent through the host fragment. initAll builds the panels from
 * resource arrays and must run before the other static methods, which share allActuators,
 * multipleControl and settings. Connection events enable or disable every panel, and each state
 * byte from the server is passed to every panel to update its relay states and button highlights.
 * MultipleControl runs all actuators in one direction, ticking once a second and toggling each
 * actuator when the elapsed seconds reach its delay. Names, delays and modes are kept in
 * SharedPreferences under keys built from the actuator number.
 */
package com.pelbebex.ac;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class ATUActuatorControlPanel implements View.OnTouchListener, ATUDialogFragment.DialogListener {

	/**
	 * Filled by initAll in resource-array order; the static event methods and MultipleControl loop
	 * over it, so they fail if it is null.
	 */
	static ATUActuatorControlPanel[] allActuators;
	/**
	 * The tick Runnable compares itself with this field to tell whether its panel still owns the
	 * static state.
	 */
	private static MultipleControl multipleControl;

	private enum		RELAY_STATE	{ RELAY_ON, RELAY_OFF; }

	/**
	 * Mode values are spinner positions: they index MODE_STRING and are the int stored under the
	 * mode key.
	 */
	private static final int MODE_TOGGLE = 0;
	private static final int MODE_MOMENTARY = 1;
	private static final int MODE_OFF = 2;

	private static final String MODE_STRING[] = { "TOG", "MOM", "OFF" };
	private static SharedPreferences settings;

	private boolean mIsDisabled;
	/**
	 * Null until the first onStateChange, so before any server data the RELAY_ON checks are false
	 * and disable sends nothing.
	 */
	private RELAY_STATE mUpRelayState, mDownRelayState;
	private int mTimer = 0;
	private int	mMode = MODE_TOGGLE;

	private TextView textName, textTimer, textDelay;
	private ATUControlPanelFragment hostFragment;
	private ImageButton	btnUp, btnDown;
	/**
	 * Relay numbers count from 1 and pick the status bit in isRelayOn; a port of 0 makes onTouch
	 * ignore the button.
	 */
	private final byte mUpPort, mDownPort;
	private Spinner spinnerMode;
	private String mSettingKeyName, mSettingKeyDelay, mSettingKeyMode;
	private int actuatorNo;

	/**
	 * Each actuator array must hold, in order: actuator number, ids of the name, mode spinner,
	 * delay, timer, up and down views, then the up and down port numbers. The getters below read
	 * that order.
	 */
	public static void initAll(ATUControlPanelFragment hostFragment, View parent) {

		settings = PreferenceManager.getDefaultSharedPreferences(hostFragment.getActivity());

		Resources r = hostFragment.getResources();

		int actuatorArrayId[] = { R.array.actuator1, R.array.actuator2, R.array.actuator3, R.array.actuator4 };

		allActuators = new ATUActuatorControlPanel[actuatorArrayId.length];

		for (int aix = 0; aix < allActuators.length; aix++) {
			TypedArray ta = r.obtainTypedArray(actuatorArrayId[aix]);

			int actuatorNo = ta.getInt(0, 0);
			TextView name = (TextView) parent.findViewById(ta.getResourceId(1, -1));
			Spinner mode = (Spinner) parent.findViewById(ta.getResourceId(2, -1));
			TextView delay = (TextView) parent.findViewById(ta.getResourceId(3, -1));
			TextView timer = (TextView) parent.findViewById(ta.getResourceId(4, -1));
			ImageButton up = (ImageButton) parent.findViewById(ta.getResourceId(5, -1));
			ImageButton dn = (ImageButton) parent.findViewById(ta.getResourceId(6, -1));

			// Cast to byte keeps only the low 8 bits of the resource value.
			byte upPort = (byte) ta.getInt(7, 0);
			byte downPort = (byte) ta.getInt(8, 0);

			allActuators[aix] = new ATUActuatorControlPanel(hostFragment, actuatorNo, name, mode, delay, timer, up, dn,
					upPort, downPort);
			// init reads settings, which is why settings is assigned before this loop.
			allActuators[aix].init();

			ta.recycle();
		}

		ImageButton multipleUp = (ImageButton) parent.findViewById(R.id.ctl_multiple_up);
		ImageButton multipleDown = (ImageButton) parent.findViewById(R.id.ctl_multiple_down);
		multipleControl = new MultipleControl(hostFragment, multipleUp, multipleDown);
		multipleControl.init();
	}

	public static void onConnected()
	{
		enableAllControl();
	}

	/**
	 * One byte carries a bit for every relay, and each panel reads only its own two bits.
	 */
	public static void onDataReceived(byte dataFromServer)
	{
		for (ATUActuatorControlPanel x : allActuators)
			x.onStateChange(dataFromServer);
	}

	public static void onDisconnected()
	{
		disableAllControl();
	}

	/**
	 * Disabling a panel also sends the off code for any relay last reported on.
	 */
	public static void disableAllControl() {

		for (ATUActuatorControlPanel x : allActuators) x.disable();
		multipleControl.disable();
    }

	/**
	 * Only the group buttons are enabled; each actuator keeps its current state.
	 */
	public static void enableMultipleControl() {
		multipleControl.enable();
    }

    public static void enableAllControl() {
		// The player is listen only, so actuators stay disabled there even when their own mode
		// allows control.
		for (ATUActuatorControlPanel x : allActuators)
        {
            // player: listen only
            if (x.mMode != MODE_OFF && x.hostFragment.getControlMode() != ATUControlPanelFragment.MODE_PLAYER)
                x.enable();
            else
                x.disable();
        }

		multipleControl.enable();
    }

	/**
	 * Mode is written for every panel so the spinner position survives the pause.
	 */
	public static void onPause()
	{
		for (ATUActuatorControlPanel x : allActuators) x.saveModeSetting();
	}

	/**
	 * After this call, initAll must run again before any other static method, because they all use
	 * these fields. A panel that replaced the host has set them already, and they stay.
	 */
	public static void onDestroy(ATUControlPanelFragment hostFragment) {
		// Only the fragment that created the current MultipleControl may clear the shared fields.
		if (multipleControl == null || multipleControl.hostFragment != hostFragment) return;
		multipleControl = null;
		allActuators = null;
		settings = null;
	}

	/**
	 * commit writes synchronously; its boolean result is not checked.
	 */
	private static void saveSetting(String key, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private ATUActuatorControlPanel(ATUControlPanelFragment hostFragment, int actuatorNo, TextView text, Spinner mode,
			TextView delay, TextView timer, ImageButton up, ImageButton dn, byte upPort, byte downPort) {
		this.actuatorNo = actuatorNo;
		this.hostFragment = hostFragment;

		textDelay = delay;
		textTimer = timer;
		textName = text;
		spinnerMode = mode;

		btnDown = dn;
		btnUp = up;

		mUpPort = upPort;
		mDownPort = downPort;

		// For actuator 2 the keys are "actuator2_name", "actuator2_delay" and "actuator2_mode".
		mSettingKeyName = "actuator" + actuatorNo + "_name";
		mSettingKeyDelay = "actuator" + actuatorNo + "_delay";
		mSettingKeyMode = "actuator" + actuatorNo + "_mode";
	}

	/**
	 * Actuators 1 to 4 get a string resource; any other number is shown as its digits.
	 */
	private void showDefaultName()
	{
		switch (actuatorNo)
		{
        case 1: textName.setText(R.string.w_1st);
        break;
        case 2: textName.setText(R.string.w_2nd);
        break;
        case 3: textName.setText(R.string.w_3rd);
        break;
        case 4: textName.setText(R.string.w_4th);
        break;
		default: textName.setText("" + actuatorNo);break;
		}
	}

	private void init() {
		String temp = settings.getString(mSettingKeyName, "");
		// A saved name that is empty or only whitespace falls back to the default name.
		if (temp.trim().length() == 0)
			showDefaultName();
		else
			textName.setText(temp);

		temp = settings.getString(mSettingKeyDelay, "0");
		int delayDefault = 0;

		try {
			// A saved delay that is not a number leaves the default of 0.
			delayDefault = Integer.parseInt(temp);
		} catch (NumberFormatException ex) {
		}

		textDelay.setText("" + delayDefault);
		// The tags hold the setting keys; onDialogPositiveClick compares them to tell which field
		// a dialog result belongs to.
		textDelay.setTag(mSettingKeyDelay);
		textName.setTag(mSettingKeyName);

		textTimer.setVisibility(View.GONE);

		// Tag the buttons with corresponding message
		btnUp.setTag(new Byte(mUpPort));
		btnDown.setTag(new Byte(mDownPort));

		textDelay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog gets the view id and this panel as listener, and returns the entered
				// text to onDialogPositiveClick with that id.
				ATUDialogFragment dlg = new ATUDialogFragment();
				dlg.attachToHostFragment(textDelay.getId(), ATUActuatorControlPanel.this, R.string.label_input_delay);

				dlg.show(hostFragment.getFragmentManager(), "dialog");
			}
		});

		textName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ATUDialogFragment dlg = new ATUDialogFragment();
				dlg.attachToHostFragment(textName.getId(), ATUActuatorControlPanel.this, R.string.label_iput_name);

				dlg.show(hostFragment.getFragmentManager(), "dialog");
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(hostFragment.getActivity(),
				android.R.layout.simple_spinner_item, MODE_STRING);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMode.setAdapter(adapter);
		int modeSaved = settings.getInt(mSettingKeyMode, 0);
		// Set before setSelection so the listener's first report equals mMode. A saved OFF mode
		// does not disable here; enableAllControl does that on connect.
		mMode = modeSaved;
		spinnerMode.setSelection(modeSaved);
		spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first call, on layout, reports the saved mode; only a change is acted on, so
				// the state the connection left stays.
				if (position != mMode)
					onModeChange(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// NOP
			}
		});

		// player: listen only
		if (hostFragment.getControlMode() == ATUControlPanelFragment.MODE_PLAYER)
			disable();

		btnDown.setOnTouchListener(this);
		btnUp.setOnTouchListener(this);
	}

	/**
	 * Mode is saved as soon as it changes, and again from onPause; the name and delay are saved as
	 * soon as they are edited.
	 */
	private void saveModeSetting() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(mSettingKeyMode, mMode);
		editor.commit();
	}

	// Support momentary and toggle mode
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event, so a disabled or unported button does nothing more.
		if (mIsDisabled) return true;

		Byte port = (Byte) v.getTag();
		if (port == null) return true;
		if (port == 0) return true;

		int actionCode = event.getAction();

		switch (mMode) {
		// Toggle mode acts only on release, one toggle per tap.
		case MODE_TOGGLE:
			if (actionCode == MotionEvent.ACTION_UP) {
				toggle(port);
			}
			break;
		case MODE_MOMENTARY:
			// Message layout: byte 0 is the port, byte 1 the flag.
			byte[] buf = new byte[2];
			buf[0] = port.byteValue();

			if (actionCode == MotionEvent.ACTION_DOWN) {
				buf[1] = FLAG.MOMENTARY_START;
				hostFragment.sendMessage(buf);
				// Returning true on ACTION_DOWN keeps the gesture with this view, so the matching
				// ACTION_UP or ACTION_CANCEL arrives to send MOMENTARY_END.
				return true;
			} else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
				buf[1] = FLAG.MOMENTARY_END;
				hostFragment.sendMessage(buf);
				return true;
			}
			break;
		}

		// Returns false for toggle mode and for other actions such as ACTION_MOVE, leaving the
		// event to the button's own handling.
		return false;
	}

	// 0 returned if no number found.
	private int getDelaySeconds() {
		String temp = textDelay.getText().toString();
		int delay = 0;

		try {
			delay = Integer.parseInt(temp);
		} catch (Exception ex) {
		}
		return delay;
	}

	/**
	 * If the opposite relay is on by the last server byte, a toggle for it is sent first so both
	 * directions are not on at once. Example: down on, up tapped → sends {down, TOGGLE} then {up,
	 * TOGGLE}. A port matching neither only gets its own toggle.
	 */
	private void toggle(byte port) {
		byte[] buf = new byte[2];

		if (port == mUpPort) {
			if (mDownRelayState == RELAY_STATE.RELAY_ON) {
				byte tmp[] = { mDownPort, FLAG.TOGGLE };
				hostFragment.sendMessage(tmp);
			}
		} else if (port == mDownPort) {
			if (mUpRelayState == RELAY_STATE.RELAY_ON) {
				byte tmp[] = { mUpPort, FLAG.TOGGLE };
				hostFragment.sendMessage(tmp);
			}
		}
		buf[0] = port;
		buf[1] = FLAG.TOGGLE;
		hostFragment.sendMessage(buf);
	}

	// The multiple disable status is handled by MultipleControl
	private boolean toggle(MultipleControl mc) {
		boolean actuatorTimerStopped = true;

		// If currently in the listen-only player, figure out timer for turning off relays.
		if (mIsDisabled == false || hostFragment.getControlMode() == ATUControlPanelFragment.MODE_PLAYER) {
			int delay = getDelaySeconds();

			if (delay > mc.elapsedSeconds) {
				// not yet reach that time
				actuatorTimerStopped = false;
			} else if (delay == mc.elapsedSeconds) {
				if (mc.zeroIsUpOneIsDown == 0) { // UP
					toggle(mUpPort);
				} else if (mc.zeroIsUpOneIsDown == 1) { // DN
					toggle(mDownPort);
				}
			}
		}
		return actuatorTimerStopped;
	}

	/**
	 * Highlights a button while its relay is on; otherwise the alpha depends on whether the panel
	 * is disabled.
	 */
	private void onStateChange(byte dataFromServer) {
		if (isRelayOn(mUpPort, dataFromServer)) {
			mUpRelayState = RELAY_STATE.RELAY_ON;
			btnUp.setAlpha(ATUUtil.ALPHA_HIGHLIGHTED);
		} else {
			mUpRelayState = RELAY_STATE.RELAY_OFF;

			if (mIsDisabled)
				btnUp.setAlpha(ATUUtil.ALPHA_DISABLED);
			else
				btnUp.setAlpha(ATUUtil.ALPHA_NORMAL);
		}

		if (isRelayOn(mDownPort, dataFromServer)) {
			mDownRelayState = RELAY_STATE.RELAY_ON;
			btnDown.setAlpha(ATUUtil.ALPHA_HIGHLIGHTED);
		} else {
			mDownRelayState = RELAY_STATE.RELAY_OFF;

			if (mIsDisabled)
				btnDown.setAlpha(ATUUtil.ALPHA_DISABLED);
			else
				btnDown.setAlpha(ATUUtil.ALPHA_NORMAL);
		}
	}

	/**
	 * Positions outside toggle and momentary are treated as OFF. mMode is updated after enable or
	 * disable, so disable() still sends the off code for the previous mode. In the player
	 * (listen only) a mode that allows control still leaves the actuator disabled.
	 */
	private void onModeChange(int position) {
		// Any position other than toggle or momentary falls to the OFF branch.
		switch (position) {
		case MODE_TOGGLE:
		case MODE_MOMENTARY:
			if (hostFragment.getControlMode() != ATUControlPanelFragment.MODE_PLAYER) enable();
			break;
		case MODE_OFF:
		default:
			disable();
			break;
		}

		mMode = position;
		saveModeSetting();
   }

	private boolean isRelayOn(byte relayNo, byte relayStatus) {
		// Example: relayNo 3 tests mask 1 << 2 = 4; status 0b0101 has that bit, so relay 3 is on.
		return (relayStatus & (1 << (relayNo - 1))) != 0;
	}

	/**
	 * The flag is set before the off messages, and turnOffRelay picks its code from the current
	 * mMode.
	 */
	private void disable() {
		mIsDisabled = true;

		if (mUpRelayState == RELAY_STATE.RELAY_ON) turnOffRelay(mUpPort);
		if (mDownRelayState == RELAY_STATE.RELAY_ON) turnOffRelay(mDownPort);

		btnUp.setAlpha(ATUUtil.ALPHA_DISABLED);
		btnDown.setAlpha(ATUUtil.ALPHA_DISABLED);
		textName.setAlpha(ATUUtil.ALPHA_DISABLED);
		textDelay.setAlpha(ATUUtil.ALPHA_DISABLED);
    }

	/**
	 * Uses DELAY_END if mTimer is nonzero, otherwise the mode's off code. In OFF mode the flag
	 * stays 0 and nothing is sent. Example: toggle mode, up on → {upPort, 1}.
	 */
	private void turnOffRelay(byte port) {
			byte[] buf = new byte[2];

			buf[0] = port;

			if (mTimer != 0) {
				mTimer = 0;
				buf[1] = FLAG.DELAY_END;
			}
			else if (mMode == MODE_TOGGLE) buf[1] = FLAG.TOGGLE;
			else if (mMode == MODE_MOMENTARY) buf[1] = FLAG.MOMENTARY_END;

			if (buf[1] != 0)
				hostFragment.sendMessage(buf);
    }

	/**
	 * Only clears the flag and restores alpha; no message is sent and relay states stay as
	 * reported.
	 */
	private void enable() {
		mIsDisabled = false;

		btnUp.setAlpha(ATUUtil.ALPHA_NORMAL);
		btnDown.setAlpha(ATUUtil.ALPHA_NORMAL);
		textName.setAlpha(ATUUtil.ALPHA_HIGHLIGHTED);
		textDelay.setAlpha(ATUUtil.ALPHA_NORMAL);
	}

  /**
   * The view is looked up in the host view by the id the dialog got, and its tag picks the field.
   * A non-numeric delay such as "abc" is shown and saved as "0". An empty name shows the default
   * but saves the raw value, which init also reads as the default.
   */
  public void onDialogPositiveClick(int textViewId, String value) {

		TextView text = (TextView) hostFragment.getView().findViewById(textViewId);
		if (mSettingKeyDelay.equals(text.getTag())) {
			int intValue = 0;
			try {
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
			}

			text.setText("" + intValue);
			saveSetting((String) text.getTag(), "" + intValue);
		}
		if (mSettingKeyName.equals(text.getTag())) {
			if (value.trim().length() == 0)
				showDefaultName();
			else
				textName.setText(value);

			saveSetting((String) text.getTag(), value);
		}
	}

    /**
     * Cancelling leaves the field and settings unchanged.
     */
    public void onDialogNegativeClick() {

    }

	// Key code for Realtime mode
	private static final class FLAG {
		static byte TOGGLE = 1;
		static byte MOMENTARY_START = 2;
		static byte LATCH = 3;
		static byte ALL_RELAYS = 4;
		static byte DELAY_START = 5;

		static byte MOMENTARY_END = (byte) (0x10 + MOMENTARY_START);
		static byte DELAY_END = (byte) (0x10 + DELAY_START);
	}

	/**
	 * Up and down group runs exclude each other: while one is on, a press of the other is ignored.
	 * Starting a run sends an all-relays-off message and then starts the one-second ticks.
	 */
	static class MultipleControl implements View.OnClickListener {
		Runnable timerCounter;
		/**
		 * Seconds since the run began, compared with each actuator's delay.
		 */
		int elapsedSeconds;
		private boolean isMultipleUpOn;
		private boolean isMultipleDownOn;
		private boolean isDisabled;
		private ATUControlPanelFragment hostFragment;
		ImageButton btnUp, btnDown;
		/**
		 * Direction for the current run: 0 is up, 1 is down.
		 */
		private int zeroIsUpOneIsDown = 0;

		private MultipleControl(ATUControlPanelFragment fragment, ImageButton up, ImageButton dn) {
			hostFragment = fragment;

			btnUp = up;
			btnDown = dn;

			// Ticks once a second until every actuator has reached its delay
			timerCounter = new Runnable() {
				public void run() {
					// A run whose panel was destroyed or replaced ends here, because allActuators
					// then belongs to another panel or is gone.
					if (multipleControl != MultipleControl.this) return;
					// Example with delays 0 and 2: tick 0 toggles the first and reposts; elapsed
					// goes 1, then 2; tick 2 toggles the second, every result is true, and ticking
					// stops.
					boolean allActuatorTimersSet = true;
					for (ATUActuatorControlPanel act : allActuators)
						allActuatorTimersSet &= act.toggle(MultipleControl.this);

					if (allActuatorTimersSet == false) {
						btnUp.postDelayed(timerCounter, 1000);
						// Incremented right after posting, so the next run sees the next second.
						elapsedSeconds++;
					}
				}

			};
		}

		private void disable() {
			isDisabled = true;

			btnUp.setAlpha(ATUUtil.ALPHA_DISABLED);
			btnDown.setAlpha(ATUUtil.ALPHA_DISABLED);
		}

		private void enable() {
			isDisabled = false;
			btnDown.setAlpha(ATUUtil.ALPHA_NORMAL);
			btnUp.setAlpha(ATUUtil.ALPHA_NORMAL);
		}

		private void init() {
			btnUp.setAlpha(ATUUtil.ALPHA_NORMAL);
			btnUp.setOnClickListener(this);
			btnDown.setAlpha(ATUUtil.ALPHA_NORMAL);
			btnDown.setOnClickListener(this);
		}

		public void onClick(View v) {
			// Clicks while disabled are ignored, and any run in progress goes on.
			if (isDisabled) return;

			int id = v.getId();

			if (id == btnUp.getId()) {
				if (isMultipleDownOn)
                    return;

				zeroIsUpOneIsDown = 0;
				elapsedSeconds = 0;
				isMultipleUpOn = !isMultipleUpOn;

				if (isMultipleUpOn) {
					// Sends all-off before highlighting and posting the first tick, which runs
					// with elapsedSeconds 0.
					turnOff(btnUp);
					btnUp.setAlpha(ATUUtil.ALPHA_HIGHLIGHTED);
					btnDown.setAlpha(ATUUtil.ALPHA_DISABLED);
					isMultipleDownOn = false;
					btnUp.post(timerCounter);
				} else {
					btnUp.setAlpha(ATUUtil.ALPHA_NORMAL);
					btnDown.setAlpha(ATUUtil.ALPHA_NORMAL);

					// A second press stops the ticks and sends all-off again.
					turnOff(btnUp);
				}
			} else if (id == btnDown.getId()) {
				if (isMultipleUpOn) return;

				zeroIsUpOneIsDown = 1;
				elapsedSeconds = 0;
				isMultipleDownOn = !isMultipleDownOn;

				if (isMultipleDownOn) {
					turnOff(btnDown);
					btnDown.setAlpha(ATUUtil.ALPHA_HIGHLIGHTED);
					btnUp.setAlpha(ATUUtil.ALPHA_DISABLED);
					isMultipleUpOn = false;
					btnDown.post(timerCounter);
				} else {
					btnDown.setAlpha(ATUUtil.ALPHA_NORMAL);
					btnUp.setAlpha(ATUUtil.ALPHA_NORMAL);
					turnOff(btnDown);
				}
			}
		}

		// iterate every actuator to turn off
		private void turnOff(View btn) {
			// Removes any pending tick so no further toggles are sent.
			btn.removeCallbacks(timerCounter);

			for (ATUActuatorControlPanel act : allActuators) {
				// States are cleared locally without waiting for a server byte, so toggle() during
				// the run sends no toggle for the opposite relay.
				act.mUpRelayState = RELAY_STATE.RELAY_OFF;
				act.mDownRelayState = RELAY_STATE.RELAY_OFF;
			}

			// Port 0 with the ALL_RELAYS flag is the message for every relay.
			byte[] buf = { (byte) 0, FLAG.ALL_RELAYS };
			hostFragment.sendMessage(buf);
		}
	}
}
