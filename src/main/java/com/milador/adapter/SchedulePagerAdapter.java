/*
 * Provides two ScheduleFragment pages to a ViewPager, accepted schedules first and pending ones
 * second, each handed its list and a boolean flag in a Bundle. Tab titles come from string
 * resources in the same order, so positions 0 and 1 must stay aligned between getItem and
 * getPageTitle.
 */
package com.milador.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.milador.R;
import com.milador.bean.Schedule;
import com.milador.fragment.ScheduleFragment;

import java.util.ArrayList;

/**
 * Pager adapter for entire schedule fragment which contains pending and accepted section
 */

public class SchedulePagerAdapter extends FragmentPagerAdapter
{
    private String tabTitles[];
    private ArrayList<Schedule> accepted, pending;

    public SchedulePagerAdapter(Context context, FragmentManager fm, ArrayList<Schedule> accepted, ArrayList<Schedule> pending)
    {
        super(fm);
        tabTitles = new String[2];
        tabTitles[0] = context.getString(R.string.title_schedule_accepted);
        tabTitles[1] = context.getString(R.string.title_schedule_pending);
        this.accepted = accepted;
        this.pending = pending;
    }

    @Override
    public int getCount()
    {
        // Fixed at two pages; getItem and tabTitles cover only positions 0 and 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        switch (position)
        {
            case 0:
                fragment = new ScheduleFragment();
                // Both pages use the same fragment class and differ only by this list and the
                // flag, which is true for accepted and false for pending.
                bundle.putParcelableArrayList("intent_data", accepted);
                bundle.putBoolean("intent_flag", true);
                break;

            case 1:
                fragment = new ScheduleFragment();
                bundle.putParcelableArrayList("intent_data", pending);
                bundle.putBoolean("intent_flag", false);
                break;

            default:
                // Any other position returns null before setArguments is reached.
                return null;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A position outside 0..1 throws ArrayIndexOutOfBoundsException from tabTitles.
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        // Generate title based on item position
        return tabTitles[position];
    }
}
