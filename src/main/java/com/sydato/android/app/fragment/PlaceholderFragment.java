/*
 * A fragment that shows, centered and padded, the text from Build.getStringModNotSupported; create
 * attaches the guide id as GuideParams arguments.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydato.module_common.GuideParams;
import com.sydato.persistence.buildType.Build;
import com.sydato.util.DimensionUtil;

/** Shown in a guide in place of content that this app cannot show. */
public class PlaceholderFragment extends Fragment {

    public static Fragment create(int guideId) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        // Arguments, unlike constructor parameters, survive the fragment's recreation, which uses
        // the no-argument constructor.
        fragment.setArguments(new GuideParams(guideId).toBundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, so no layout file is needed.
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        // 24dp turned into pixels for the screen density, on all four sides.
        int padding = DimensionUtil.dpToPx(inflater.getContext(), 24);
        message.setPadding(padding, padding, padding, padding);
        message.setText(Build.getStringModNotSupported(inflater.getContext()));
        return message;
    }
}
