package com.selravel.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selravel.base.BaseFragment;

import java.util.List;

/**
 * Pages over a fixed list of fragments. Only the pages next to the shown one keep their views
 * (the reader has one page per chapter of the whole Bible), and the page shown is kept as the
 * current fragment.
 */
public class BiblePagerAdapter extends FragmentStatePagerAdapter {
    private final List<BaseFragment> fragments;
    private BaseFragment currentFragment;

    public BiblePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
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

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (BaseFragment) object;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }
}
