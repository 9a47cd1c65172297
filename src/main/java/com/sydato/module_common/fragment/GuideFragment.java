package com.sydato.module_common.fragment;

import androidx.fragment.app.Fragment;

/** A fragment shown inside a guide's screen. */
public class GuideFragment extends Fragment {

    /** Whether the guide's toolbar casts a shadow over this fragment. */
    public boolean elevateToolbar() {
        return true;
    }
}
