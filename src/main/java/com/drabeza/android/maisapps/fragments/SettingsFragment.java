/*
 * Drives a settings screen with three controls: a Facebook switch that opens or closes the active
 * session, a notification switch that sends a receive-push flag through IHermesSDK, and a feedback
 * label that shows a FeedbackDialogFragment and opens a support page in the browser when the user
 * agrees. Session changes from the switch and from UiLifecycleHelper both reach one
 * Session.StatusCallback, which routes them to onSessionStateChange. There, a token update re-runs
 * a pending Open Graph announce, which first asks for publish permission if it is missing. The
 * activity and uiHelper fields are set only in onActivityCreated, and the later lifecycle
 * callbacks use them.
 */
package com.drabeza.android.maisapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.activity.SecretSettingsActivity;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.util.Logger;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.MID;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Implements FeedbackDialogListener so the dialog, which gets this fragment as its target, can
 * report the user's answer back here.
 */
public class SettingsFragment extends Fragment implements FeedbackDialogFragment.FeedbackDialogListener {

	/**
	 * Supplies the light font applied to both labels.
	 */
	private IdeiasApp ideiasApp;

	private UiLifecycleHelper uiHelper;

	private TextView facebookLabel;

	private Switch facebookSwitch;

	private TextView feedbackLabel;

	private Switch notificationSwitch;

	private Activity activity;

	private static final String PENDING_ANNOUNCE_KEY = "pendingAnnounce";

	/**
	 * handleAnnounce checks for this publish permission with containsAll, and
	 * requestPublishPermissions asks for it.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * True while an announce is waiting for publish permission. It is written to the saved state
	 * under PENDING_ANNOUNCE_KEY.
	 */
	private boolean pendingAnnounce;

	/**
	 * Request code for the permission request; onActivityResult forwards only results with this
	 * code to uiHelper.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.e(">>>>>>", "SettingsFragment onCreate");

		// The instance and its fields survive activity recreation, but the views are rebuilt in
		// onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.e(">>>>>>", "SettingsFragment onCreateView");

		final View view = inflater.inflate(R.layout.settings_activity, container, false);

		facebookSwitch = (Switch) view.findViewById(R.id.facebook_toggle);
		notificationSwitch = (Switch) view.findViewById(R.id.notification_toggle);
		feedbackLabel = (TextView) view.findViewById(R.id.feedback_label);
		facebookLabel = (TextView) view.findViewById(R.id.preferences_item_1);

		final View secretView = view.findViewById(R.id.settings_secret_view);
		secretView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Registering only for this call and then unregistering opens the context menu on
				// a tap, without leaving a long-press handler on the view.
				registerForContextMenu(v);
				activity.openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Logger.e(">>>>>>", "SettingsFragment onActivityCreated");

		// Cached for the listeners, the menu action and up navigation; the setup below is skipped
		// when no activity is attached.
		activity = getActivity();

		if (activity != null) {

			ideiasApp = IdeiasApp.getInstance(activity);

			// Uses the same callback as the switch, so every session change ends in
			// onSessionStateChange.
			uiHelper = new UiLifecycleHelper(activity, callback);
			uiHelper.onCreate(savedInstanceState);

			feedbackLabel.setTypeface(ideiasApp.getFontLight());
			facebookLabel.setTypeface(ideiasApp.getFontLight());
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		MenuItem item = menu.add("secret settings");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Returning false leaves the menu system's normal handling of the click in place.
				SettingsFragment.this.startActivity(new Intent(activity, SecretSettingsActivity.class));

				return false;
			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();

		Session session = Session.getActiveSession();
		// The switch mirrors the session each time the screen resumes.
		facebookSwitch.setChecked(session != null && session.isOpened());

		// Replays the current state for opened or closed sessions only; sessions still opening are
		// left to the callback.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		// UiLifecycleHelper needs each fragment lifecycle call forwarded to keep session tracking
		// in step.
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		uiHelper.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_ANNOUNCE_KEY, pendingAnnounce);
	}

	@Override
	public void onStart() {

		super.onStart();

		facebookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					// Passing true allows the login UI to appear; the result arrives through
					// callback.
					Session.openActiveSession(activity, true, callback);
				} else {

					Session session = Session.getActiveSession();
					// Unchecking acts only on an open session, closing it and clearing the cached
					// token.
					if (session != null && session.isOpened()) {

						FlurryDelegate.logEvent("CONFIG - Desabilitou Facebook pelo perfil");

						session.closeAndClearTokenInformation();
					}
				}
			}
		});

		// notification switch
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				IHermesSDK ihermes = HermesSDKFactory.getHermesSDK();

				MID midToUpdate = new MID();

				// The new MID copies only the homolog flag from the current one and sets
				// receive_push to the switch state; the other updatePost arguments are null.
				midToUpdate.setHomolog(ihermes.getMID(activity).isHomolog());

				if (isChecked) {

					midToUpdate.setReceive_push(true);
				} else {
					midToUpdate.setReceive_push(false);
				}

				ihermes.updatePost(activity, null, midToUpdate, null, null);
			}
		});

		// feedback click listener: the FAQ opens once the user agrees in the feedback dialog
		feedbackLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FlurryDelegate.logEvent("CONFIG - Clicou no FAQ");

				FeedbackDialogFragment dialog = new FeedbackDialogFragment();
				// Setting the target fragment lets the dialog reach this fragment as its
				// FeedbackDialogListener.
				dialog.setTargetFragment(SettingsFragment.this, 0);
				dialog.show(getFragmentManager(), "feedback");
			}
		});
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://support.example/home"));
		startActivity(i);
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Up navigation logs the event and finishes the activity; any other item goes to the
		// superclass.
		case android.R.id.home:
			FlurryDelegate.logEvent("GERAL/TUDO - Clicou no up navigation", Collections.singletonMap("TELA", "CONFIG"));
			activity.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the active session first, including the permission request's
		// result.
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);

		if (requestCode == REAUTH_ACTIVITY_CODE) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Field initializers run before onActivityCreated, so this callback exists when uiHelper is
	 * built with it.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Any opened state logs the enable event, including replays from onResume.
	 * OPENED_TOKEN_UPDATED, the state reached after new permissions are granted, also triggers the
	 * pending announce. Closed sessions do nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		if (session != null && session.isOpened()) {

			FlurryDelegate.logEvent("CONFIG - Habilitou Facebook pelo perfil");

			if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				tokenUpdated();
			}
		}
	}

	private void tokenUpdated() {
		// Runs only if an earlier announce stopped to ask for permission.
		if (pendingAnnounce) {
			handleAnnounce(activity);
		}
	}

	private void requestPublishPermissions(Session session) {
		if (session != null) {

			// Built with this fragment so the permission screen's result comes back to its
			// onActivityResult.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	private void handleAnnounce(final Context context) {

		Logger.e(">>>>>>>", "in handleAnnounce");

		// Cleared first so a successful post is not repeated. It is set again when permission is
		// missing: the permission is requested, the grant arrives as OPENED_TOKEN_UPDATED,
		// tokenUpdated calls back here, and this time the post goes out.
		pendingAnnounce = false;
		final Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			// publish the post if we have permission
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS)) {
				pendingAnnounce = true;
				requestPublishPermissions(session);
			} else {

				FacebookClientAPI.openGraphInstallAction("This is the Title",
						"https://fbstatic-a.akamaihd.net/images/devsite/attachment_blank.png",
						"http://api-dev.example/fb/object.html",
						new FacebookClientAPI.FacebookCallback<Void>() {

							@Override
							public void onComplete(boolean sucess, Void result, Response response) {

								// On failure, the response's error is passed to
								// FacebookClientAPI.handleError with the caller's context.
								if (!sucess) {
									FacebookClientAPI.handleError(context, response.getError());
								}
							}

						});
			}
		}
	}
}
