/*
 * Serves a fixed list of fragments to a pager, one page per entry, in list order.
 */
package com.lanvotix.downloader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, so changing the list later changes what getItem and getCount report.
     */
    private ArrayList<Fragment> listFragment;

    public SearchPagerAdapter(FragmentManager fm, ArrayList<Fragment> listFragment) {
        super(fm);
        this.listFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

}//end class
