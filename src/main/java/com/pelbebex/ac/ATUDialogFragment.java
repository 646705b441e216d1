package com.pelbebex.ac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** A simple input dialog used for different purposes */
public class ATUDialogFragment extends DialogFragment {
	/** The EditText box for user to input values */
	private EditText mUserInput;
	/** The host's ID. Currently can be used multipurpose */
	private int mId;
	/** Listener for callbacks */
	private DialogListener mListener;
	/** Title string id */
	private int mTitleStringId;

	/**
	 * The listener, mId and the title are plain fields, not arguments, so they are lost if the
	 * system recreates the dialog, e.g. on rotation; such a dialog is closed instead of shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mListener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	/**
	 * attachToHostFragment must be called before show(); otherwise mListener is null and either
	 * button throws.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = inflater.inflate(R.layout.dialog_simple_input, null);
		mUserInput = (EditText) dialogView.findViewById(R.id.simp_user_input);
		TextView title = (TextView) dialogView.findViewById(R.id.simp_dialog_title);

		// mId chooses the input rule: the four actuator delay fields accept up to 3 digits, a
		// sequence name up to 20 characters of text, and any other ID up to 6 characters of text.
		switch (mId) {
			case R.id.ctl_actuator1_delay:
			case R.id.ctl_actuator2_delay:
			case R.id.ctl_actuator3_delay:
			case R.id.ctl_actuator4_delay:
				mUserInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				mUserInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
				break;
			case R.id.sequence_name:
				mUserInput.setInputType(InputType.TYPE_CLASS_TEXT);
				mUserInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
				break;
			default:
				mUserInput.setInputType(InputType.TYPE_CLASS_TEXT);
				mUserInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}
		title.setText(mTitleStringId);
		builder.setView(dialogView);

		// Add action buttons
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Input is passed on as typed; it may be empty, and nothing here trims or checks
				// it.
				String userInput = mUserInput.getText().toString();
				// Callback to the listener
				mListener.onDialogPositiveClick(mId, userInput);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Callback to the listener
				mListener.onDialogNegativeClick();
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Attach the dialog back to the host fragment.
	 * 
	 * @param hostId
	 *            ID of the host
	 * @param listener
	 *            The listener
	 * @param titleStringId
	 *            String resource ID of the title
	 */
	public void attachToHostFragment(int hostId, DialogListener listener, int titleStringId) {
		// The same hostId is returned as the id argument of onDialogPositiveClick, so one listener
		// can tell apart dialogs opened for different fields.
		this.mId = hostId;
		this.mListener = listener;
		this.mTitleStringId = titleStringId;
	}

	/**
	 * The callback interface for host fragments.
	 */
	interface DialogListener {
		public void onDialogPositiveClick(int id, String data);

		public void onDialogNegativeClick();
	}
}
