/*
 * Shows one checkbox bound to the Wi-Fi-only feed update flag held by the IdeiasApp singleton, so
 * the widget provider's shouldUpdate check reads the value chosen here.
 */
package com.drabeza.android.maisapps.widgets.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;

public class WidgetFriendsFeedSettingsActivity extends Activity {

    private CheckBox checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_friends_feed_settings);

        final IdeiasApp ideiasApp = IdeiasApp.getInstance(this);

        checkBox = (CheckBox) findViewById(R.id.widget_friends_feed_settings_general_option_checkbox);
        // The saved state is applied before the listener is attached, so loading it does not
        // trigger a write.
        checkBox.setChecked(ideiasApp.getUpdateFriendFeedWifiOnly());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ideiasApp.setUpdateFriendFeedWifiOnly(isChecked);
            }
        });
    }
}
