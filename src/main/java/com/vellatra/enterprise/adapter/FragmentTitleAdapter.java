/*
 * Serves pages straight from the list and array handed to the constructor, which are kept by
 * reference, so later changes to them reach the adapter.
 */
package com.vellatra.enterprise.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through fixed fragments; page i is titled titles[i] for a TabLayout.
 */
public class FragmentTitleAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments;
    private final String[] mTitles;

    public FragmentTitleAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone, so titles needs at least as many
        // entries, or getPageTitle throws ArrayIndexOutOfBoundsException.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
