package com.soldevel.passport.xdsdk.fragment;

/**
 * A fragment that takes the back key from its activity.
 */
public interface FragmentBackHandler {
    /**
     * True when the fragment used the key, so the activity does nothing more with it.
     */
    boolean onBackPressed();
}
