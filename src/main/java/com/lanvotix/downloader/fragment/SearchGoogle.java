/*
 * Result page: it inflates the list layout and fills it with the "title" of each "items" entry
 * from Google Custom Search. The base address comes from the api.google system property.
 * Subclasses override loadData to query another service, and onViewCreated calls it only for the
 * page with position 0.
 */
package com.lanvotix.downloader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvotix.downloader.R;
import com.lanvotix.downloader.utils.GlobalUtils;

public class SearchGoogle extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first page is never selected through Search's tab listener, so it loads itself.
        if (getArguments().getInt("position") == 0) {
            loadData();
        }
    }

    /*-- Function name : load Google's results for the query --*/
    public void loadData() {
        Bundle args = getArguments();
        // The system property lets the base address be swapped, with the public endpoint as the
        // default.
        String url = System.getProperty("api.google", "https://www.googleapis.com") + "/customsearch/v1?key="
                + getString(R.string.google_key) + "&cx=" + getString(R.string.google_cx)
                + "&q=" + Uri.encode(args.getString("query")) + args.getString("sortType");
        // A null consumer means the request goes out unsigned.
        new GlobalUtils(getActivity()).loadList(url, null, "items", "title", getView());
    }

}//end class
