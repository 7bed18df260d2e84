/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * A Graph API request, answered by the local graph.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphUser user = response.getError() == null ? new GraphUser(response.getGraphObject().getInnerJSONObject()) : null;
                callback.onCompleted(user, response);
            }
        });
    }

    /**
     * Answers on the calling thread.
     */
    public Response executeAndWait() {
        Response response = LocalGraph.answer(session, graphPath, parameters, httpMethod);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /**
     * Answers on a background thread and calls back on the main thread.
     */
    public void executeAsync() {
        // Returns nothing and uses a plain thread, unlike Facebook SDK 3.x, whose executeAsync
        // runs an AsyncTask and returns it as a RequestAsyncTask.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = LocalGraph.answer(session, graphPath, parameters, httpMethod);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }
}
