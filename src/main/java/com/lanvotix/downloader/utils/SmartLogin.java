package com.lanvotix.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvotix.downloader.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/*-- 4shared's OAuth 1.0a sign-in: true starts it, false finishes it from the callback --*/
public class SmartLogin {

    //Kept from the start to the callback, which come to two instances
    private static OAuthConsumer consumer;
    private static OAuthProvider provider;

    public SmartLogin(final Activity activity, final boolean start) {
        // Read on the calling thread before the task starts; with start false, the activity's
        // intent must carry data.
        final String verifier = start ? null : activity.getIntent().getData().getQueryParameter("oauth_verifier");
        // Only the start step replaces the shared pair; the finishing step reuses them.
        if (start) {
            consumer = consumer(activity);
            provider = new DefaultOAuthProvider(api() + "/oauth/initiate", api() + "/oauth/token", api() + "/oauth/authorize");
        }

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    if (start) {
                        // Returns the authorize page address, which onPostExecute opens in a
                        // browser.
                        return provider.retrieveRequestToken(consumer, "lanvotix://oauth");
                    }
                    // On success, consumer now holds the access token and secret that are saved
                    // below.
                    provider.retrieveAccessToken(consumer, verifier);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    // Either step's failure ends in a long toast and nothing is stored.
                    Toast.makeText(activity, activity.getString(R.string.general_error, result.toString()), Toast.LENGTH_LONG).show();
                } else if (start) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) result)));
                } else {
                    SmartPreferences smartPreferences = new SmartPreferences(activity);
                    smartPreferences.update_oauth_token(consumer.getToken());
                    smartPreferences.update_oauth_token_secret(consumer.getTokenSecret());
                    Toast.makeText(activity, R.string.login_done, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /*-- 4shared's base address, the api.4shared setting --*/
    public static String api() {
        // The system property lets the base address be redirected, for example to a local test
        // server.
        return System.getProperty("api.4shared", "https://api.4shared.com/v1_2");
    }

    public static OAuthConsumer consumer(Context context) {
        // Each call returns a new consumer with no token; callers attach one themselves.
        return new DefaultOAuthConsumer(context.getString(R.string.consumer_key), context.getString(R.string.consumer_secret));
    }

}//end class
