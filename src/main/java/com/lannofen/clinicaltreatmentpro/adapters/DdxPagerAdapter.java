package com.lannofen.clinicaltreatmentpro.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DdxPagerAdapter extends FragmentPagerAdapter
{
    /**
     * fragments and titles are parallel lists: the title at index i belongs to the fragment at
     * index i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * Adding both together keeps the two lists the same length, so getPageTitle never runs past
     * getCount.
     */
    public void addFragment(Fragment fragment, String str)
    {
        fragments.add(fragment);
        titles.add(str);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        return this.fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        return this.titles.get(i);
    }

    public DdxPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }
}
