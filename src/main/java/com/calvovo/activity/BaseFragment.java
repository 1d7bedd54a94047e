/*
 * Empty support-library Fragment subclass used as a shared base type.
 */
package com.calvovo.activity;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
