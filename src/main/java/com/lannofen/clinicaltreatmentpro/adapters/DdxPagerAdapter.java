/*
 * Keeps fragments and their tab titles in two parallel lists, so page i shows fragments[i] under
 * the title titles[i].
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DdxPagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * Appending to both lists together keeps their indexes aligned; nothing here notifies the
     * pager, so pages added after it has read getCount need notifyDataSetChanged from the caller.
     */
    public void addFragment(Fragment fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return this.titles.get(position);
    }

    public DdxPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }
}
