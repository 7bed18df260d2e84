/*
 * Builds a two-button feedback alert dialog and forwards each button press to a listener, which is
 * the fragment set as this dialog's target.
 */
package com.drabeza.android.maisapps.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.drabeza.android.maisapps.R;

public class FeedbackDialogFragment extends DialogFragment {

	FeedbackDialogListener mListener;

	public interface FeedbackDialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);

		public void onDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Callers must call setTargetFragment with a fragment that implements
		// FeedbackDialogListener; a target of any other type fails this cast.
		mListener = (FeedbackDialogListener) getTargetFragment();

		FragmentActivity activity = this.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(R.string.feedback_dialog_message).setTitle(R.string.feedback_dialog_title);

		builder.setPositiveButton(R.string.feedback_positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Passes this DialogFragment rather than the raw DialogInterface, so the listener
				// can act on the fragment itself.
				mListener.onDialogPositiveClick(FeedbackDialogFragment.this);
			}
		});

		builder.setNegativeButton(R.string.feedback_negative_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onDialogNegativeClick(FeedbackDialogFragment.this);
			}
		});

		return builder.create();
	}

}
