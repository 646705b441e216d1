package com.pelbebex.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbebex.ac.ATUSocketThread.SocketHandler;
import com.pelbebex.ac.recorder.ATUEventSequence;

import java.lang.ref.WeakReference;

/**
 * Hosts manual actuator control with a sequence recorder, or playback of one saved sequence,
 * depending on the mode argument. All socket work goes through messages to ATUSocketThread;
 * replies come back on UiHandler on the main thread.
 */
public class ATUControlPanelFragment extends Fragment implements View.OnClickListener {
	// Fragment arguments and control panel modes
	static final String FRAGMENT_ARGUMENT_MODE = "control_mode";
	static final String FRAGMENT_ARGUMENT_SEQUENCE_NAME = "sequence_name";
	static final int MODE_MANUAL_CONTROL = 0;
	static final int MODE_PLAYER = 1;
	// Maximum length for sequence recorder: 30 minutes
	static final int MAX_SEQUENCE_LENGTH_MILLS = 30 * 60 * 1000;
	private int mControlMode;
	private String mSequenceName;
	private ATUSocketThread mSocketThread;
	private UiHandler mUiHandler;
	// Timer
	private Runnable mSequenceTimer;
	private TextView mProgressText;
	private View mDelaySettings;
	private TextView mSequenceLabel;
	private ProgressBar mProgressbar;
	private long mTimerMillis;
	// UI flags
	private boolean mPlaying;
	private boolean mRecording;
	private boolean mIsConnected;
	// Whether the fragment is resumed; received data is only pushed to the UI
	// while this is true
	private boolean mInForeground;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Mode and sequence name come only from the arguments, so the fragment must be created
		// with an arguments bundle or this line throws.
		mControlMode = this.getArguments().getInt(FRAGMENT_ARGUMENT_MODE);
		mSequenceName = this.getArguments().getString(FRAGMENT_ARGUMENT_SEQUENCE_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_control_panel, container, false);
		this.setHasOptionsMenu(true);
		mUiHandler = new UiHandler(this);
		// Initialize control panels
		ATUActuatorControlPanel.initAll(this, rootView);
		// Get reference to UI elements
		View sequenceRecorder = rootView.findViewById(R.id.ctl_ll_recorder);
		View sequencePlayer = rootView.findViewById(R.id.ctl_ll_player);
		View multipleControl = rootView.findViewById(R.id.ctl_ll_multiple_control);
		View modeSelection = rootView.findViewById(R.id.ctl_mode_selection);
		mDelaySettings = rootView.findViewById(R.id.ctl_ll_delay);
		mSequenceLabel = (TextView) rootView.findViewById(R.id.ctl_sequence_label);
		mProgressText = (TextView) rootView.findViewById(R.id.ctl_sequence_progress);
		mProgressbar = (ProgressBar) rootView.findViewById(R.id.ctl_play_progress);
		// Set listeners
		sequenceRecorder.findViewById(R.id.ctl_recorder_toggle).setOnClickListener(this);
		sequencePlayer.findViewById(R.id.ctl_replay_toggle).setOnClickListener(this);
		sequencePlayer.findViewById(R.id.ctl_replay_delete).setOnClickListener(this);
		// Show only the views that belong to the current mode
		switch (mControlMode) {
			case MODE_MANUAL_CONTROL:
				multipleControl.setVisibility(View.VISIBLE);
				modeSelection.setVisibility(View.VISIBLE);
				sequenceRecorder.setVisibility(View.VISIBLE);
				mSequenceLabel.setVisibility(View.GONE);
				sequencePlayer.setVisibility(View.GONE);
				break;
			case MODE_PLAYER:
				mSequenceLabel.setVisibility(View.VISIBLE);
				mSequenceLabel.setText("Playing: " + mSequenceName);
				sequencePlayer.setVisibility(View.VISIBLE);
				sequenceRecorder.setVisibility(View.GONE);
				modeSelection.setVisibility(View.GONE);
				multipleControl.setVisibility(View.VISIBLE);
				mDelaySettings.setVisibility(View.GONE);
				break;
		}

		// Ticks every 500 ms and reposts itself only while the matching flag is set, so clearing
		// mRecording or mPlaying ends the loop on the next tick. The limit check runs after the
		// repost, so the tick after the one that passes 1,800,000 ms still fires and then finds
		// the flag cleared.
		mSequenceTimer = new Runnable() {
			@Override
			public void run() {
				// Elapsed time is counted in ticks, not read from a clock, so a delayed tick makes
				// the shown time fall behind real time.
				mTimerMillis += 500;
				if (mControlMode == MODE_MANUAL_CONTROL && mRecording) {
					String recording = getString(R.string.w_Recording);
					// The int cast is safe because the timer stops shortly after 1,800,000 ms.
					mSequenceLabel.setText(recording + ATUUtil.millisToMMSS((int) mTimerMillis));
					mUiHandler.postDelayed(mSequenceTimer, 500);
					// Stops after the maximum limit is reached, as the stop button does, so the
					// recording is still offered for saving under a name
					if (mTimerMillis > MAX_SEQUENCE_LENGTH_MILLS) {
						getView().findViewById(R.id.ctl_recorder_toggle).performClick();
					}
				} else if (mControlMode == MODE_PLAYER && mPlaying) {
					mProgressText.setText(ATUUtil.millisToMMSS((int) mTimerMillis));
					// The progress bar max is the sequence length set in onSequenceLoaded, so this
					// value and that max are both in milliseconds.
					mProgressbar.setProgress((int) mTimerMillis);
					mUiHandler.postDelayed(mSequenceTimer, 500);
					// Stops after the maximum limit is reached
					if (mTimerMillis > MAX_SEQUENCE_LENGTH_MILLS) {
						stopPlaying();
					}
				}
			}
		};

		return rootView;
	}

	@Override
	public void onResume() {
		mInForeground = true;
		// Manual mode always starts a new socket thread on resume, because onPause stops it.
		// Player mode keeps its thread across pauses so playback goes on, and only starts one the
		// first time.
		switch (mControlMode) {
			case MODE_MANUAL_CONTROL:
				startSocketThread();
				break;
			case MODE_PLAYER:
				if (mSocketThread == null) {
					startSocketThread();
				}
				break;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Panel state is paused before mInForeground is cleared, so data that arrives afterwards
		// is no longer forwarded to the panels.
		ATUActuatorControlPanel.onPause();
		mInForeground = false;
		switch (mControlMode) {
			case MODE_MANUAL_CONTROL:
				// Stop socket connection thread in manual mode
				stopSocketThread();
				break;
		}
		super.onPause();
	}

	private void startSocketThread() {
		// Get setting values from the preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String ip = settings.getString(getString(R.string.prefkey_ip), "10.10.100.254");
		String port = settings.getString(getString(R.string.prefkey_port), "8899");
		try {
			// A non-numeric port preference makes parseInt throw; the catch then treats it like a
			// failed connection and shows the invalid-address toast.
			mSocketThread = new ATUSocketThread(ip, Integer.parseInt(port), mUiHandler, getActivity().getApplicationContext());
			mSocketThread.start();
		} catch (Exception e) {
			mSocketThread = null;
			mIsConnected = false;
			onDisconnected();
			Toast.makeText(getActivity(), R.string.exception_invalid_address, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopSocketThread() {
		if (mSocketThread != null) {
			disconnect();
			// disconnect() queues the disconnect message first, and quitSafely still delivers
			// messages already due, so the socket is closed before the looper ends.
			mSocketThread.quitSafely();
		}
	}

	@Override
	public void onDestroy() {
		// Remove all pending callbacks and messages with null as the token
		mUiHandler.removeCallbacksAndMessages(null);
		// The player keeps its socket thread across pauses, so it is stopped here
		if (mControlMode == MODE_PLAYER) stopSocketThread();
		ATUActuatorControlPanel.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.atumain, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The title follows mIsConnected, which the connect and disconnect callbacks refresh
		// through invalidateOptionsMenu.
		MenuItem connect = menu.findItem(R.id.menu_connect);
		if (mIsConnected) {
			connect.setTitle(R.string.w_Disconnect);
		} else {
			connect.setTitle(R.string.w_Connect);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			Intent settings = new Intent(getActivity(), ATUPreferencesActivity.class);
			startActivity(settings);
		} else if (id == R.id.menu_about) {
			Intent about = new Intent(getActivity(), ATUAboutActivity.class);
			startActivity(about);
		} else if (id == R.id.menu_manual) {
			Intent manual = new Intent(getActivity(), ATUManualActivity.class);
			startActivity(manual);
		} else if (id == R.id.menu_connect) {
			if (mIsConnected) {
				disconnect();
			} else {
				connect();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Assumes the socket thread exists and has its handler; the record button is shown only in
	 * manual mode, where onResume starts the thread.
	 */
	private void startRecording() {
		mRecording = true;
		mTimerMillis = 0;
		// Switch the button icon to stop
		((ImageButton) getActivity().findViewById(R.id.ctl_recorder_toggle)).setImageResource(R.drawable.ic_media_stop);
		// Send message to the socket thread to start recording
		Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_RECORDER_START);
		msg.sendToTarget();
		mSequenceLabel.setText(R.string.w_Recording);
		mSequenceLabel.setTextColor(Color.RED);
		mSequenceLabel.setVisibility(View.VISIBLE);
		// Hide delay controller
		mDelaySettings.setVisibility(View.GONE);
		// Start the timer
		mUiHandler.postDelayed(mSequenceTimer, 500);
		// Prevent leaving during recording
		((ATUMainActivity) getActivity()).lockDrawer();
	}

	private void stopRecording() {
		mRecording = false;
		// Send message to the socket thread to stop recording
		Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_RECORDER_STOP);
		msg.sendToTarget();
		// After stop recording we enable all the components again
		mSequenceLabel.setVisibility(View.GONE);
		mDelaySettings.setVisibility(View.VISIBLE);
		// Reposting here lets the tick still run once, but with mRecording now false it does
		// nothing and does not repost.
		mUiHandler.postDelayed(mSequenceTimer, 500);
		// Restore the image
		((ImageButton) getActivity().findViewById(R.id.ctl_recorder_toggle)).setImageResource(R.drawable.ic_record);
		// Allow leaving when not recording
		((ATUMainActivity) getActivity()).unlockDrawer();
	}

	/**
	 * Only the start request is sent here. The stop icon, timer reset and drawer lock wait for
	 * PLAYING_STARTED in onPlayingStarted.
	 */
	private void startPlaying() {
		mPlaying = true;
		// Send message to the socket thread to start playing
		Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_REPLAY_START);
		msg.sendToTarget();
		// Disable all actuator control(while playing)
		ATUActuatorControlPanel.disableAllControl();
		((ImageButton) getActivity().findViewById(R.id.ctl_replay_delete)).setEnabled(false);
	}

	/**
	 * The UI is restored without waiting for PLAYING_STOPPED. If that reply also arrives,
	 * onPlayingStopped runs twice, which is harmless because every step only sets a state.
	 */
	private void stopPlaying() {
		mPlaying = false;
		// Send message to the socket thread to stop playing
		Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_REPLAY_STOP);
		msg.sendToTarget();
		// Restore the UI right away
		onPlayingStopped();
	}

	private void onPlayingStarted() {
		// Disable all actuator control(while playing)
		ATUActuatorControlPanel.disableAllControl();
		((ImageButton) getActivity().findViewById(R.id.ctl_replay_toggle)).setImageResource(R.drawable.ic_media_stop);
		// Initialize the timer
		mTimerMillis = 0;
		mUiHandler.postDelayed(mSequenceTimer, 500);
		// Preventing users from leaving while playing
		((ATUMainActivity) getActivity()).lockDrawer();
	}

	/**
	 * Restore UI back to normal state and stop the timer
	 */
	private void onPlayingStopped() {
		mPlaying = false;
		// Enable control after playing
		ATUActuatorControlPanel.enableAllControl();
		ImageButton btn = (ImageButton) getActivity().findViewById(R.id.ctl_replay_toggle);
		btn.setImageResource(R.drawable.ic_media_play);
		btn.setEnabled(true);
		// Removing the callback stops the timer at once, instead of waiting for it to see that
		// mPlaying is false.
		mUiHandler.removeCallbacks(mSequenceTimer);
		mProgressbar.setProgress(0);
		ATUActuatorControlPanel.enableMultipleControl();
		ImageButton deleteBtn = (ImageButton) getActivity().findViewById(R.id.ctl_replay_delete);
		deleteBtn.setEnabled(true);
		mProgressText.setText("00:00");
		// Allow leaving when not playing
		((ATUMainActivity) getActivity()).unlockDrawer();
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		if (buttonId == R.id.ctl_recorder_toggle) { // Click recorder start/stop button
			// If it's currently not recording, clicking the button will start
			// recording
			if (!mRecording) {
				// If the limit is reached
				if (ATUEventSequence.getCount(getActivity()) >= ATUEventSequence.MAX_SEQUENCE) {
					Toast.makeText(getActivity(), R.string.msg_sequence_limit, Toast.LENGTH_LONG).show();
				} else { // Otherwise, start recording
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.msg_reset_actuator)
							.setPositiveButton(R.string.w_Continue, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startRecording();
								}
							}).setNegativeButton(R.string.w_Cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// User cancels the dialog
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else { // If it's currently recording, clicking the button will stop
						// recording
				stopRecording();
				// If the recording is at least 1.1 seconds long, a dialog will pop up
				// asking for a name.
				if (mTimerMillis >= 1100) {
					// Pop up a dialog for inputting the name
					ATUDialogFragment dialog = new ATUDialogFragment();
					dialog.attachToHostFragment(R.id.sequence_name, new ATUDialogFragment.DialogListener() {
						@Override
						public void onDialogPositiveClick(int id, String data) {
							if (id == R.id.sequence_name) {
								// Send message to the socket thread to save the sequence.
								// Attach the name to it.
								Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_RECORDER_SAVE);
								msg.obj = data;
								msg.sendToTarget();
							}
						}

						@Override
						public void onDialogNegativeClick() {
						}
					}, R.string.label_input_sequence_name);
					dialog.show(getFragmentManager(), "dialog");
				}
			}
		} else if (buttonId == R.id.ctl_replay_toggle) {
			if (!mPlaying) {
				startPlaying();
			} else {
				stopPlaying();
			}
		} else if (buttonId == R.id.ctl_replay_delete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.label_confirm_delete).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Send message to the socket thread to delete the sequence
					Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_REPLAY_DELETE);
					msg.sendToTarget();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancels the dialog
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void connect() {
		if (mSocketThread != null) {
			Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_CONNECT);
			msg.sendToTarget();
		}
	}

	public void disconnect() {
		// Clears every pending UI callback and message, including the sequence timer and unhandled
		// replies from the socket thread.
		mUiHandler.removeCallbacksAndMessages(null);
		// The socket thread or its handler may not exist at this point
		if (mSocketThread != null && mSocketThread.getSocketHandler() != null) {
			Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_DISCONNECT);
			msg.sendToTarget();
		}
	}

	public boolean isPlaying() {
		return (mControlMode == ATUControlPanelFragment.MODE_PLAYER) && mPlaying;
	}

	public boolean isRecording() {
		return (mControlMode == ATUControlPanelFragment.MODE_MANUAL_CONTROL) && mRecording;
	}

	// Update UI after connection
	private void onConnected() {
		mIsConnected = true;
		ATUActuatorControlPanel.onConnected();
		// Order to update the menu item
		getActivity().invalidateOptionsMenu();
		// If a sequence name is set, load the sequence data here.
		if (mSequenceName != null) {
			// Send message to the socket thread to load the sequence
			Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_REPLAY_LOAD);
			msg.obj = mSequenceName;
			msg.sendToTarget();
		}
	}

	private void onDisconnected() {
		mIsConnected = false;
		ATUActuatorControlPanel.onDisconnected();
		// Order to update the menu item
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Same UI result as a normal disconnect; only the log text differs.
	 */
	private void onSocketError() {
		mIsConnected = false;
		ATUActuatorControlPanel.onDisconnected();
		// Order to update the menu item
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * The incoming byte is dropped while paused rather than queued, so panels may show stale state
	 * until the next byte after resume.
	 */
	private void onDataReceived(byte dataFromServer) {
		// Messages arrive even out of foreground, but they are only pushed to the
		// UI while in foreground.
		if (mInForeground) {
			ATUActuatorControlPanel.onDataReceived(dataFromServer);
		}
	}

	private void onSequenceCreationError(int errorStringId) {
		// A negative value means the sequence was empty. Any other value is used as the string ID
		// for the dialog title, which asks for the name again.
		if (errorStringId < 0) {
			Toast.makeText(getActivity(), R.string.msg_empty_sequence, Toast.LENGTH_LONG).show();
		} else {
			// Create a dialog prompting user to confirm the input
			ATUDialogFragment dialog = new ATUDialogFragment();
			dialog.attachToHostFragment(R.id.sequence_name, new ATUDialogFragment.DialogListener() {
				@Override
				public void onDialogPositiveClick(int id, String data) {
					if (id == R.id.sequence_name) {
						// Send message to the socket thread to save the sequence
						Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_RECORDER_SAVE);
						msg.obj = data;
						msg.sendToTarget();
					}
				}

				@Override
				public void onDialogNegativeClick() {
				}
			}, errorStringId);
			dialog.show(getFragmentManager(), "dialog");
		}
	}

	private void onSequenceCreated() {
		Toast.makeText(getActivity(), R.string.msg_sequence_created, Toast.LENGTH_SHORT).show();
	}

	/**
	 * sequenceLength is in milliseconds and becomes the progress bar max, matching the tick values
	 * the timer writes.
	 */
	private void onSequenceLoaded(int sequenceLength) {
		TextView maxLabel = (TextView) getActivity().findViewById(R.id.ctl_sequence_end);
		maxLabel.setText(ATUUtil.millisToMMSS(sequenceLength));
		mProgressbar.setProgress(0);
		mProgressbar.setMax(sequenceLength);
	}

	/** Updates the UI once the associated sequence is deleted in player mode */
	private void onSequenceDeleted() {
		ATUMainActivity activity = (ATUMainActivity) getActivity();
		activity.changeToManualControl();
	}

	public void sendMessage(byte[] controlData) {
		// Control bytes sent while the thread is missing or finished are dropped without notice.
		if (mSocketThread != null && mSocketThread.isAlive()) {
			Message msg = mSocketThread.getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_DATA_WRITE);
			msg.obj = controlData;
			msg.sendToTarget();
		}
	}

	public int getControlMode() {
		return mControlMode;
	}

	/**
	 * Handler to update UI
	 */
	static class UiHandler extends Handler {
		// Types of message
		static final int MSG_WHAT_HANDLER_CREATED = 1;
		static final int MSG_WHAT_SOCKET_CONNECTED = 2;
		static final int MSG_WHAT_SOCKET_DATA = 3;
		static final int MSG_WHAT_SOCKET_ERROR = 4;
		static final int MSG_WHAT_SOCKET_DISCONNECTED = 5;
		static final int MSG_WHAT_SEQUENCE_CREATED = 10;
		static final int MSG_WHAT_SEQUENCE_CREATION_ERROR = 11;
		static final int MSG_WHAT_SEQUENCE_LOADED = 20;
		static final int MSG_WHAT_PLAYING_STARTED = 21;
		static final int MSG_WHAT_PLAYING_STOPPED = 22;
		static final int MSG_WHAT_PLAYING_LAST_EVENT = 23;
		static final int MSG_WHAT_SEQUENCE_DELETED = 24;
		/**
		 * Held weakly so pending messages do not keep a destroyed fragment alive; messages that
		 * arrive after collection, or after the fragment has left its activity, are ignored.
		 */
		private WeakReference<ATUControlPanelFragment> mWeakReference;

		UiHandler(ATUControlPanelFragment fragment) {
			mWeakReference = new WeakReference<ATUControlPanelFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ATUControlPanelFragment fragment = mWeakReference.get();
			if (fragment != null && fragment.isAdded()) {
				switch (msg.what) {
					case UiHandler.MSG_WHAT_HANDLER_CREATED:
						ATUUtil.log("UI received HANDLER_CREATED message");
						break;
					case UiHandler.MSG_WHAT_SOCKET_CONNECTED:
						ATUUtil.log("UI received CONNECTED message");
						// Update menu with connected
						fragment.onConnected();
						break;
					case UiHandler.MSG_WHAT_SOCKET_DATA:
						// Only the low byte of arg1 is passed on.
						int data = msg.arg1;
						ATUUtil.log("UI received SOCKET_DATA message " + Integer.toHexString(data) + " - " + Integer.toBinaryString(data));
						fragment.onDataReceived((byte) data);
						break;
					case UiHandler.MSG_WHAT_SOCKET_ERROR:
						ATUUtil.log("UI received SOCKET_ERROR message");
						fragment.onSocketError();
						break;
					case UiHandler.MSG_WHAT_SOCKET_DISCONNECTED:
						ATUUtil.log("UI received SOCKET_DISCONNECTED message");
						// Update menu with nonconnected
						fragment.onDisconnected();
						break;
					case UiHandler.MSG_WHAT_SEQUENCE_CREATED:
						ATUUtil.log("UI received SEQUENCE_CREATED message");
						fragment.onSequenceCreated();
						break;
					case UiHandler.MSG_WHAT_SEQUENCE_CREATION_ERROR:
						ATUUtil.log("UI received SEQUENCE_CREATION_ERROR message");
						fragment.onSequenceCreationError(msg.arg1);
						break;
					case UiHandler.MSG_WHAT_SEQUENCE_LOADED:
						ATUUtil.log("UI received SEQUENCE_LOADED message");
						fragment.onSequenceLoaded(msg.arg1);
						break;
					case UiHandler.MSG_WHAT_PLAYING_STARTED:
						ATUUtil.log("UI received SEQUENCE_STARTED message");
						fragment.onPlayingStarted();
						break;
					case UiHandler.MSG_WHAT_PLAYING_STOPPED:
						ATUUtil.log("UI received SEQUENCE_STOPPED message");
						fragment.onPlayingStopped();
						break;
					// MSG_WHAT_PLAYING_LAST_EVENT has no case, so that message is ignored.
					case UiHandler.MSG_WHAT_SEQUENCE_DELETED:
						ATUUtil.log("UI received SEQUENCE_DELETE message");
						fragment.onSequenceDeleted();
						break;
				}
			}
		}
	}
}
