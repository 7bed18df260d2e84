/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see com.facebook.LocalGraph.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * The app-requests dialog. The stand-in shows no web page: the request is sent at once, to the
 * friends given in "to", and completes with a request id.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int requests;

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        // When the session is closed, the listener gets an empty Bundle along with the error,
        // where the SDK's dialog passes null values.
        Bundle values = new Bundle();
        FacebookException error = null;
        if (session == null || !session.isOpened()) {
            error = new FacebookException("The session is not open");
        } else {
            values.putString("request", String.valueOf(++requests));
            String to = parameters.getString("to");
            if (to != null) {
                String[] friends = to.split(",");
                for (int i = 0; i < friends.length; i++) {
                    values.putString("to[" + i + "]", friends[i]);
                }
            }
        }
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, listener);
        }
    }
}
