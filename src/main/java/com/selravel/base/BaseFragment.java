/*
 * Gives fragments a single inflate step driven by getLayoutId and keeps the root view, so later
 * lookups search only that view. The remaining helpers only forward to Fragment methods.
 */
package com.selravel.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments: inflates {@link #getLayoutId()} and looks views up in it. */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    public View findViewById(int id) {
        // Returns null instead of throwing when called before onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    public boolean isActive() {
        // True only while the fragment is attached to an activity that is not finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }
}
