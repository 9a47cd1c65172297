package com.sydato.module_common.fragment;

/** A fragment that can take the back press before its activity does. */
public interface BackEnabledFragment {

    /** Returns true when the press was consumed. */
    boolean onBackPressed();
}
