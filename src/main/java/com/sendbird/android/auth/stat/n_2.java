package com.sendbird.android.auth.stat;

/**
 * The abstract base of l_2. Nothing in the sources calls a member of either, so it declares none.
 */
public abstract class n_2 {
}
