/*
 * Checked exception with no members beyond the default constructor.
 */
package com.renletro.core.io.zip;

public final class ZipException extends Exception {
}
