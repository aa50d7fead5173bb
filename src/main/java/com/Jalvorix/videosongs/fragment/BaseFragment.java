package com.Jalvorix.videosongs.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.Jalvorix.videosongs.App;
import com.Jalvorix.videosongs.activities.MainTabActivity;

/**
 * The fragments live on MainTabActivity and reach it and App through these fields.
 */
public class BaseFragment extends Fragment {
    public MainTabActivity activity;
    public App app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainTabActivity) context;
        app = App.getInstance();
    }
}
