/*
 * Abstract base for fragments hosted in MainDrawerActivity that records the concrete subclass's
 * simple name in screenName and keeps the host activity for subclasses.
 */
package com.jalnoria.eber.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.utils.AppLog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public String screenName = this.getClass().getSimpleName();
    protected MainDrawerActivity drawerActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the fragment is attached to any other activity
        // type.
        drawerActivity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        try {
            // An exception thrown by the superclass teardown is logged and swallowed here.
            super.onDestroy();
        } catch (Exception e) {
            AppLog.logException("Base Fragment", e);
        }
    }


}
