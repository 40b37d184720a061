/*
 * Network helpers. isOnline checks the active connection. loadList fetches a JSON object over HTTP
 * on a background thread, signing the request with OAuth if a consumer is given, and takes one
 * string field from each object of a named array. Back on the main thread it fills the view's list
 * with those strings and shows a message when the list is empty.
 */
package com.lanvotix.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotix.downloader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import oauth.signpost.OAuthConsumer;

public class GlobalUtils {

    private Context context;

    public GlobalUtils(Context context) {
        this.context = context;
    }

    /*-- Function name : is online --*/
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /*-- Function name : load list, off the main thread: field of each entry of the answer's JSON array --*/
    public void loadList(final String url, final OAuthConsumer consumer, final String array, final String field, final View view) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (consumer != null) {
                        // Signing has to come before getResponseCode, since that call sends the
                        // request.
                        consumer.sign(conn);
                    }
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Any non-200 status becomes a failure; a 401 is later shown as
                        // "java.io.IOException: HTTP 401".
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // The "\\A" delimiter makes Scanner read the whole body as one token. A
                    // missing array gives null and so an empty list; an empty body makes next()
                    // throw, which is caught below.
                    JSONArray items = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()).optJSONArray(array);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        // getString throws when an entry lacks the field, which fails the whole
                        // load rather than skipping that entry.
                        names.add(items.getJSONObject(i).getString(field));
                    }
                    return names;
                } catch (Exception e) {
                    // The exception is returned rather than thrown, so onPostExecute can tell a
                    // failure from a result.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // A failure shows as an empty list, so the message below is visible.
                ArrayList<String> names = result instanceof ArrayList ? (ArrayList<String>) result : new ArrayList<String>();
                ((ListView) view.findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
                TextView message = (TextView) view.findViewById(R.id.message);
                message.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                // The message is only visible for an empty list, and its text tells an error apart
                // from a plain "No result".
                message.setText(result instanceof Exception ? context.getString(R.string.general_error, result.toString()) : context.getString(R.string.no_result));
            }
        }.execute();
    }

}//end class
