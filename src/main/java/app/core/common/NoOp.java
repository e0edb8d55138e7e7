/*
 * Provides noOp, a static method whose body is empty.
 */
package app.core.common;

public abstract class NoOp {
    public static final void noOp() {
    }
}
