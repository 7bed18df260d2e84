package com.drabeza.android.maisapps.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabeza.android.maisapps.activity.FriendsProfileFragmentActivity;

/**
 * Intents shared by the lists. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK.
 */
public class AndroidHelper {

    /**
     * The app's store page. Like the other store links, it remembers the app and the time, so that
     * an install or removal of it within a day is flagged as coming from this store.
     */
    public static Intent actionViewToApp(String appId, Context context) {
        String now = String.valueOf(System.currentTimeMillis());
        DataHelper.save(DataHelper.Key.TIME_INSTALLED, now, context);
        DataHelper.save(DataHelper.Key.PACK_INSTALLED, appId, context);
        DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, now, context);
        DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, appId, context);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        return newTaskOutsideActivity(intent, context);
    }

    public static Intent intentToFriendsProfile(String name, String uid, Context context, String referer) {
        Intent intent = new Intent(context, FriendsProfileFragmentActivity.class);
        intent.putExtra("facebookId", uid);
        intent.putExtra("name", name);
        intent.putExtra("referer", referer);
        return newTaskOutsideActivity(intent, context);
    }

    private static Intent newTaskOutsideActivity(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
