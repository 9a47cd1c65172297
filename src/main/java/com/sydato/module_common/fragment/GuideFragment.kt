/*
 * Finds its guide in onCreate, first from the arguments' GuideParams and otherwise from
 * GlobalsUtil.GUIDE. It then hands that guide to init from onViewCreated, once the view exists.
 * When neither source has a guide, the guide property stays unset and init is never called.
 * Subclasses steer the options menu and the toolbar shadow through the open hooks.
 */
package com.sydato.module_common.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.sydato.module_common.GuideParams
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.util.GlobalsUtil

/**
 * A fragment of one guide: the guide of its arguments' GuideParams, or the guide open now.
 * init(guide) runs once its view exists.
 */
open class GuideFragment : Fragment() {

    /**
     * Stays uninitialized when no guide was found; code outside init must check isInitialized
     * before reading it.
     */
    lateinit var guide: Guide

    /** Whether the screen's toolbar casts a shadow over this fragment. */
    open fun elevateToolbar(): Boolean = true

    /**
     * Read once in onCreate and passed to setHasOptionsMenu, so overriding it later changes
     * nothing for a fragment that is already created.
     */
    open fun guideFragmentHasOptionsMenu(): Boolean = false

    open fun init(guide: Guide) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (GuideParams(arguments).guide ?: GlobalsUtil.GUIDE)?.let { guide = it }
        setHasOptionsMenu(guideFragmentHasOptionsMenu())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skips init instead of failing when onCreate found no guide.
        if (this::guide.isInitialized) {
            init(guide)
        }
    }
}
