/*
 * Shows the stored test token and lets the user turn it on or off. onCreate reads the token from
 * IdeiasApp and sets the toggle to match. Every toggle change saves FORCE_FETCH as "true" through
 * DataHelper. The toggle state is written back to IdeiasApp only on back press.
 */
package com.drabeza.android.maisapps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.helper.DataHelper;

public class SecretSettingsActivity extends Activity {

	private ToggleButton toggle;
	private TextView textViewToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret_settings_activity);
		
		toggle = (ToggleButton)findViewById(R.id.secret_toggle_button);
		textViewToken = (TextView)findViewById(R.id.secret_test_token_text);
		IdeiasApp app = IdeiasApp.getInstance(this);
		String token = app.getTestToken();
		textViewToken.setText(token);
		// A token counts as set only when it is non-null and not blank, so a token of "  " leaves
		// the toggle off.
		boolean isTokenSet = token != null && !token.trim().isEmpty();
		toggle.setChecked(isTokenSet);
		
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored whichever way the toggle moves, so switching on and then off
				// still leaves FORCE_FETCH as "true".
				DataHelper.save(DataHelper.Key.FORCE_FETCH, "true", SecretSettingsActivity.this);
			}
		});
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		IdeiasApp app = IdeiasApp.getInstance(this);
		// When checked, the displayed token text is kept; when unchecked, the token is cleared to
		// null.
		if (toggle.isChecked()) {
			app.setTestToken(textViewToken.getText().toString());
		} else {
			app.setTestToken(null);
		}
	}

}
