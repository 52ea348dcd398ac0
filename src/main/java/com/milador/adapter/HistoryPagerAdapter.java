/*
 * Supplies a two-tab pager of trip history, with completed trips first and cancelled trips second.
 * The tab titles are read from string resources once, in the constructor.
 */
package com.milador.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.milador.R;
import com.milador.fragment.CancelledTripFragment;
import com.milador.fragment.CompletedTripFragment;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
private Context context;
final int PAGE_COUNT = 2;
private String tabTitles[] = new String[2];

public HistoryPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.context = context;
    tabTitles[0] = context.getResources().getString(R.string.lbl_completed);
    tabTitles[1] = context.getResources().getString(R.string.lbl_cancelled);
}

@Override
public int getCount() {
    return PAGE_COUNT;
}

@Override
public Fragment getItem(int position) {

    // Each fragment gets a one-based page number, so position 0 passes 1 and position 1 passes 2.
    // Positions other than 0 and 1 return null.
    if (position == 0) {
        // completed trips
        return CompletedTripFragment.newInstance(position + 1);
    }
    else if (position == 1) {
        // cancelled trips
        return CancelledTripFragment.newInstance(position + 1);
    }
    return null;
}

@Override
public CharSequence getPageTitle(int position) {
    // Position must be 0 or 1 to fit the two-element tabTitles array.
    return tabTitles[position];
}
}
