package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

/**
 * First-run step after the interests: connect Facebook, or go on without it, to the main screen.
 */
public class ColdStartFacebookActivity extends Activity {

	private final IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coldstart_facebook_activity);

		findViewById(R.id.coldstart_facebook_connect_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openActiveSession(ColdStartFacebookActivity.this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (session.isOpened()) {
							FlurryDelegate.logEvent("1ST RUN - Conectou o Facebook");
							goToMain();
						}
					}
				});
			}
		});

		findViewById(R.id.coldstart_facebook_skip_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMain();
			}
		});
	}

	private void goToMain() {
		startActivity(new Intent(this, New_MainActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login screen reports back here.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		FlurryDelegate.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryDelegate.onEndSession(this);
	}
}
