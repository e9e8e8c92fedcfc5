/*
 * Feeds a view pager from two parallel lists, pairing the fragment and the tab title at each
 * index.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Appends to both lists together, so index i always pairs fragment i with title i. Add every
     * tab before the adapter is attached to the pager, since adding later does not notify it.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
