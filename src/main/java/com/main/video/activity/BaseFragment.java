package com.main.video.activity;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments (support library).
 */
public class BaseFragment extends Fragment {
}
