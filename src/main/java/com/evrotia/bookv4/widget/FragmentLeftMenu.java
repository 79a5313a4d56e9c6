package com.evrotia.bookv4.widget;

import androidx.fragment.app.Fragment;

/**
 * 侧边栏.
 */
public class FragmentLeftMenu extends Fragment {
}
