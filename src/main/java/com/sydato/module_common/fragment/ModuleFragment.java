/*
 * Resolves the guide on every call instead of keeping it. It checks that the arguments contain a
 * guide before building GuideParams, and falls back to GlobalsUtil.GUIDE when they do not or when
 * the guide they hold is null.
 */
package com.sydato.module_common.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sydato.module_common.GuideParams;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;

/** A screen of a guide module: the guide comes from its {@link GuideParams} arguments. */
public class ModuleFragment extends Fragment {

    /** The guide the arguments name, or else the guide open now. */
    public Guide getGuide() {
        Bundle arguments = getArguments();
        Guide guide = GuideParams.containsGuide(arguments) ? new GuideParams(arguments).getGuide() : null;
        return guide != null ? guide : GlobalsUtil.GUIDE;
    }
}
