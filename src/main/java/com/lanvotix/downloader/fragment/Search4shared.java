/*
 * Search page for 4shared's file listing. It reuses SearchGoogle's view and first-page loading,
 * but signs each request with the OAuth token stored by SmartLogin. It shows each result's "name"
 * from the "files" array.
 */
package com.lanvotix.downloader.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.lanvotix.downloader.utils.GlobalUtils;
import com.lanvotix.downloader.utils.SmartLogin;
import com.lanvotix.downloader.utils.SmartPreferences;

import oauth.signpost.OAuthConsumer;

public class Search4shared extends SearchGoogle {

    /*-- Function name : load 4shared's files for the query, signed with the stored token --*/
    @Override
    public void loadData() {
        Bundle args = getArguments();
        SmartPreferences smartPreferences = new SmartPreferences(getActivity());
        OAuthConsumer consumer = SmartLogin.consumer(getActivity());
        // A fresh consumer holds only the app key, so the stored access token is attached before
        // signing.
        consumer.setTokenWithSecret(smartPreferences.get_oauth_token(), smartPreferences.get_oauth_token_secret());

        // Uri.encode turns "blue moon" into "blue%20moon"; the category is the integer argument
        // appended as is.
        String url = SmartLogin.api() + "/files?query=" + Uri.encode(args.getString("query"))
                + "&category=" + args.getInt("categoryid");
        new GlobalUtils(getActivity()).loadList(url, consumer, "files", "name", getView());
    }

}//end class
