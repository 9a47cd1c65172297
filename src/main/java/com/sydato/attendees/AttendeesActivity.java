package com.sydato.attendees;

import androidx.fragment.app.Fragment;

import com.sydato.module_common.activity.SingleFragmentModuleActivity;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The attendees screen on its own: hosts an {@link AttendeesFragment} for the guide in its extras.
 */
@AndroidEntryPoint(SingleFragmentModuleActivity.class)
public class AttendeesActivity extends Hilt_AttendeesActivity {

    @Override
    protected Fragment createFragment() {
        return new AttendeesFragment();
    }
}
