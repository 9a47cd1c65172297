/*
 * Hilt_AttendeesActivity brings in SingleFragmentModuleActivity, as named in @AndroidEntryPoint;
 * makeFragment passes this activity's guideId to the fragment as GuideParams arguments.
 */
package com.sydato.attendees;

import androidx.fragment.app.Fragment;

import com.sydato.module_common.GuideParams;
import com.sydato.module_common.activity.SingleFragmentModuleActivity;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The attendees screen on its own: hosts an {@link AttendeesFragment} for the guide in its extras.
 */
@AndroidEntryPoint(SingleFragmentModuleActivity.class)
public class AttendeesActivity extends Hilt_AttendeesActivity {

    @Override
    public Fragment makeFragment() {
        Fragment fragment = new AttendeesFragment();
        fragment.setArguments(new GuideParams(guideId).toBundle());
        return fragment;
    }
}
