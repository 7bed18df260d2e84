/*
 * Pages between two fragments: running apps at position 0 and downloaded apps at position 1, with
 * the tab titles taken from CONTENT.
 */
package com.drabeza.android.maisapps.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabeza.android.maisapps.fragments.MyDownloadedAppsFragment;
import com.drabeza.android.maisapps.fragments.MyRunningAppsFragment;

public class AppsManagerAdapter extends FragmentPagerAdapter  {

    private static final String[] CONTENT = new String[] { "EM EXECUÇÃO", "INSTALADOS"};
    public AppsManagerAdapter(FragmentManager fm) {
            super(fm);
    }

    @Override
    public Fragment getItem(int position) {
    	// getCount returns CONTENT.length, so only positions 0 and 1 are asked for. Each call
    	// builds a new fragment instance.
    	if(position==0)
    		return new MyRunningAppsFragment();
    	else if(position==1)
    		return new MyDownloadedAppsFragment();
            return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
            return CONTENT.length;
    }


}
