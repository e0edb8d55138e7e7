/*
 * Abstract subclass of n_2 that adds no members.
 */
package com.sendbird.android.auth.stat;

public abstract class l_2 extends n_2 {
}
