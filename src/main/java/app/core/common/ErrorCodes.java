/*
 * Classifies integer error codes. A fixed set of four allowed codes is held here, and three
 * predicates test a code against hard-coded rate-limit and fatal values.
 */
package app.core.common;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class ErrorCodes {

    /**
     * The set is built once with Kotlin's setOf, and getAllowedCodes hands out this same instance
     * each time.
     */
    private static final Set allowedCodes = SetsKt.setOf(new Integer[]{900020, 900500, 400108, 400201});

    public static final Set getAllowedCodes() {
        return allowedCodes;
    }

    public static final boolean isRateLimitCode(int code) {
        return code == 400302 || code == 400309;
    }

    public static final boolean isRecoverable(int code) {
        // This is true for 400302, 400309, 400300, 400301 and 400310. For example, 400310 fails
        // isRateLimitCode but passes isFatalCode.
        return isRateLimitCode(code) || isFatalCode(code);
    }

    public static final boolean isFatalCode(int code) {
        return code == 400310 || code == 400301 || code == 400300;
    }
}
