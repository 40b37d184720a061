/*
 * Search screen that takes a "query" string from the launching intent and shows its results as
 * three swipeable tabs. After an online check and a check for a stored non-empty oauth token and
 * secret, setTabPage builds two SearchGoogle pages (relevance and latest) and one Search4shared
 * page, each handed the query in its arguments bundle. A ViewPager and a TabLayout are kept in
 * step in both directions, and selecting a tab calls loadData on the fragment for that position.
 * Any failed check instead shows a message in the info panel and hides the pager and tabs.
 */
package com.lanvotix.downloader.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotix.downloader.R;
import com.lanvotix.downloader.adapter.SearchPagerAdapter;
import com.lanvotix.downloader.fragment.Search4shared;
import com.lanvotix.downloader.fragment.SearchGoogle;
import com.lanvotix.downloader.utils.GlobalUtils;
import com.lanvotix.downloader.utils.GoogleLibs;
import com.lanvotix.downloader.utils.SmartLogin;
import com.lanvotix.downloader.utils.SmartPreferences;

import java.util.ArrayList;

public class Search extends Menu {

    private TabLayout tabLayout;
    private LinearLayout info;
    private TextView textinfo;
    private ViewPager viewPager;

    /**
     * All pages in tab order, given to the pager adapter, so index i is the page for tab i;
     * addFragment keeps both in step.
     */
    private ArrayList<Fragment> listFragment;
    /**
     * Read by tab position in onTabSelected, so the relevance page must be added first (index 0)
     * and the latest page second (index 1).
     */
    private ArrayList<SearchGoogle> fragmentGoogle;
    /**
     * Only element 0 is ever read; it serves every tab past position 1.
     */
    private ArrayList<Search4shared> fragmentSearch4shared;

    /**
     * Set only from the intent extra; setTabPage copies it into each page's bundle, so it must be
     * non-null before that call.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are rebuilt below, not restored
        super.onCreate(null);

        setContentView(R.layout.search);

        Resources res = getResources();

        GlobalUtils globalUtils = new GlobalUtils(this);
        SmartPreferences smartPreferences = new SmartPreferences(this);

        //Set up the toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.search_title));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        LinearLayout noinet = (LinearLayout) findViewById(R.id.noinet);
        info = (LinearLayout) findViewById(R.id.info);
        textinfo = (TextView) findViewById(R.id.textinfo);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        listFragment = new ArrayList<>();
        fragmentGoogle = new ArrayList<>();
        fragmentSearch4shared = new ArrayList<>();

        // Offline, only the noinet view is shown: no ads, no pages and no error text, and the tab
        // listener is never registered.
        boolean isOnline = globalUtils.isOnline();
        if (!isOnline) {
            //to show no internet layout view
            noinet.setVisibility(View.VISIBLE);
        } else {
            // Static field shared with MainActivity; when it is null the ad calls are skipped and
            // the search still proceeds.
            GoogleLibs googleLibs = MainActivity.googleLibs;
            if (googleLibs != null){
                //Admob
                googleLibs.admob(adView);
                //Do load Ads view
                googleLibs.LoadAds();
                //Analistycs
                googleLibs.analistycs();
                //Do load Admob interstitial
                googleLibs.displayInterstitial();
            }

            Intent intent = getIntent();
            if (intent != null) {
                query = intent.getStringExtra("query");

                if (query != null && !query.isEmpty()) {
                    //check is have oauth token
                    String oauth_token = smartPreferences.get_oauth_token();
                    String oauth_token_secret = smartPreferences.get_oauth_token_secret();

                    // Token and secret must both be non-empty; otherwise SmartLogin is started and
                    // the error panel replaces the tabs.
                    if (oauth_token != null && !oauth_token.isEmpty() && oauth_token_secret != null && !oauth_token_secret.isEmpty()) {
                        //Set to toolbar query search
                        toolbar.setTitle(res.getString(R.string.search_title_update, query));

                        setTabPage();

                    } else {
                        new SmartLogin(this, true);

                        //Send error
                        setError(res.getString(R.string.general_error, "token null or empty"));
                    }
                } else {
                    //Send error
                    setError(res.getString(R.string.general_error, "query null or empty"));
                }
            } else {
                //Send error
                setError(res.getString(R.string.general_error, "Intent null"));
            }
        }
    }//end onCreate

    /*-- Function name : set tab tabpage --*/
    private void setTabPage() {
        Bundle bundleRelevance = new Bundle();
        bundleRelevance.putString("query", query);
        // An empty sortType gives the default ordering, while the next page passes "&sort=date";
        // the pages differ only in this value and their position.
        bundleRelevance.putString("sortType", "");
        bundleRelevance.putInt("position", 0);
        SearchGoogle searchRelevance = new SearchGoogle();
        searchRelevance.setArguments(bundleRelevance);
        addFragment(searchRelevance, "Relevance");
        fragmentGoogle.add(searchRelevance);

        Bundle bundleLatest = new Bundle();
        bundleLatest.putString("query", query);
        bundleLatest.putString("sortType", "&sort=date");
        bundleLatest.putInt("position", 1);
        SearchGoogle searchDate = new SearchGoogle();
        searchDate.setArguments(bundleLatest);
        addFragment(searchDate, "Latest");
        fragmentGoogle.add(searchDate);

        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putInt("categoryid", 1);
        bundle.putInt("position", 3);
        Search4shared fragment = new Search4shared();
        fragment.setArguments(bundle);
        addFragment(fragment, "Music");
        fragmentSearch4shared.add(fragment);

        //set tab layout mode
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Built after all three addFragment calls, so the adapter sees the complete list.
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab, and the listener below moves the pager when
        // a tab is tapped, so both paths reach onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Tab positions 0 and 1 map directly into fragmentGoogle, so tab 1 loads
                // searchDate; tab 2 falls to the else branch and loads the single Search4shared
                // page. loadData runs on every selection, including on returning to a tab seen
                // before.
                if (tab.getPosition() == 0 || tab.getPosition() == 1) {
                    SearchGoogle googleFr = fragmentGoogle.get(tab.getPosition());
                    googleFr.loadData();
                } else {
                    Search4shared sharedFr = fragmentSearch4shared.get(0);
                    sharedFr.loadData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Adds the page and its tab together, keeping listFragment indexes equal to tab positions.
     */
    private void addFragment(Fragment fragment, String title) {
        listFragment.add(fragment);
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    /*-- Function name : set error --*/
    private void setError(String msg) {
        // Shows the message in the info panel, then hides the pager and tabs so only the error is
        // visible.
        info.setVisibility(View.VISIBLE);
        textinfo.setText(msg);

        //hide all view
        hideLayoutError();
    }

    /*-- Function name : hide layout view error --*/
    private void hideLayoutError() {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                this.finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass.
        this.finish();
    }

}//end class
