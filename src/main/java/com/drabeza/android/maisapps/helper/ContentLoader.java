/*
 * Keeps the locally stored storefront content fresh and reports the outcome through Callback.
 * loadData refetches when the last successful load is over an hour old or the force flag is set;
 * otherwise it answers at once from whether the database already holds applications. A fetch sends
 * the selected profiles, the saved categories and an optional test token to the apps API. A JSON
 * reply is persisted on a background task, and success or failure then reaches the callback.
 * Failures pass whether applications were stored before the fetch began, so the caller can fall
 * back to them.
 */
package com.drabeza.android.maisapps.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.beans.CategoriesItems;
import com.drabeza.android.maisapps.beans.VitrineContent;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoader {

  private static final String TAG = "IDEIAS APPS ContentLoader";

  public interface Callback {
    public void onSuccess();
    public void onFailure(boolean hasApplications);
  }

  private Context context;
  private AsyncHttpClient asyncClient;
  private Callback callback;

    public ContentLoader(Context context, Callback callback) {
      this.context = context;
      this.callback = callback;
      asyncClient = new AsyncHttpClient();
    }

    public void loadData() {
      String strMillis = DataHelper.load(DataHelper.Key.APP_LOADED_MILLIS,context);
      // A missing timestamp counts as 0, so the first run always fetches.
      if (strMillis == null) {
          strMillis = "0";
      }
      Long millis = Long.valueOf(strMillis);
      Logger.d(TAG, "millis in loadData = " + millis);
      String forceFetch = DataHelper.load(DataHelper.Key.FORCE_FETCH, context);
      // Example: content saved at 10:00 and checked at 11:01 is more than HOUR_IN_MILLIS old, so
      // it fetches; checked at 10:30, it reads the database instead unless FORCE_FETCH is "true".
      if (((System.currentTimeMillis() - millis) > DateUtils.HOUR_IN_MILLIS) || "true".equals(forceFetch)){
          fetchData();
          // The force flag is cleared as soon as the request is started, before its outcome is
          // known.
          DataHelper.save(DataHelper.Key.FORCE_FETCH, "false", context);
          return;
      }

      // Within the hour no request is made; the result depends only on stored applications, and
      // onFailure here always receives false.
      AppDatabase database = new AppDatabase(context);
      boolean hasApplications = database.hasApplications();

      if (callback != null) {
          if (hasApplications) {
              callback.onSuccess();
          } else {
              callback.onFailure(hasApplications);
          }
      }
    }

  public void cancel() {
    // Cancels the requests the client holds for this context and interrupts any that are already
    // running.
    asyncClient.cancelRequests(context, true);
  }

  /**
   * Expects a "data" object holding a "highlights" array and throws JSONException otherwise,
   * before anything is stored. The load time is saved last, so only a complete persist restarts
   * the one-hour window.
   */
  private void persistContentJsonObject(JSONObject jsonObj) throws JSONException {
    JSONObject dataObj = jsonObj.getJSONObject("data");
    VitrineContent content = new VitrineContent(dataObj);
    JSONArray array = dataObj.getJSONArray("highlights");

    DataHelper.save(DataHelper.Key.HIGHLIGHTS_DATA, array.toString(), context);

    AppDatabase db = new AppDatabase(context);
    db.insertContent(content);

    if (context instanceof Activity){
        IdeiasApp.getInstance((Activity)context).setGamesCategoriesNames(content);
    }
    DataHelper.save(DataHelper.Key.APP_LOADED_MILLIS,Long.valueOf(System.currentTimeMillis()).toString(),context);

  }

  private void fetchData() {

    final AppDatabase database = new AppDatabase(context);
    // Read before the request is sent, so a failure reports the state as it was before this fetch.
    final boolean hasApplications = database.hasApplications();

        JsonHttpResponseHandler handlerJson = new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(final JSONObject jsonObject){
                // Parsing and database writes run in doInBackground, off the main thread;
                // onPostExecute then calls the callback on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            Logger.d(TAG, "jsonObj data = " + jsonObject.toString());
                            persistContentJsonObject(jsonObject);
                            return true;
                        } catch (JSONException e) {
                            Logger.e(TAG, "Failed to fetch data from Json" + e.toString());
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        if (success) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(hasApplications);
                            }
                        }
                    }
                }.execute();

            }

            // On any failure, report whether older content is available. An error status with
            // a JSON body goes to onFailure(Throwable, JSONObject), not to
            // onFailure(Throwable, String), so the failure is caught here, where every kind
            // passes.
            @Override
            protected void handleFailureMessage(Throwable e, String response){
                if (callback !=null){
                    callback.onFailure(hasApplications);
                }
            }
        };

        List<String> listProfile = new ArrayList<>();
        String profiles = DataHelper.load(DataHelper.Key.PROFILE_SELECTED, context);
        if (profiles != null){
            Logger.d(TAG,"listProfile = " + profiles);
            // The stored value is comma separated: "a,b" becomes [a, b]. Without a stored value
            // the list stays empty.
            listProfile.addAll(Arrays.asList(profiles.split(",")));
        }
        // May be null when no list was saved; it is passed to the API as it is.
        List<CategoriesItems> categoriesItemsList= (List<CategoriesItems>) FileHelper.loadObject("categoriesList", context);
        Logger.e(TAG, "category list = " + (categoriesItemsList == null? "NULL" : categoriesItemsList.toString()));
        String testToken = null;
        // The test token is read only when the context is an Activity; otherwise null is sent.
        if (context instanceof Activity){
            IdeiasApp ideiasApp = IdeiasApp.getInstance((Activity)context);
            testToken = ideiasApp.getTestToken();
        }
        Logger.d(TAG, "TEST TOKEN = " + testToken);
        IdeiasAppsClientAPI.getProfileApplications(asyncClient, categoriesItemsList, listProfile, testToken, handlerJson);
    }


}
