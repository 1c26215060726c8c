/*
 * An androidx Fragment with nothing added or overridden.
 */
package com.jalralor.showcase.parent;

import androidx.fragment.app.Fragment;

public class BottomNavLinkedFragment extends Fragment {
}
