/*
 * Supplies a ViewPager with fragments and tab titles, which addFragment adds in pairs. The two
 * lists always have the same length, so one position indexes both, and getCount follows the
 * fragment list.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LabValuesPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public LabValuesPagerAdapter(FragmentManager fm){
        super(fm);
    }

    /**
     * Appends to both lists together; the order of these calls sets the page order.
     */
    public void addFragment(Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
