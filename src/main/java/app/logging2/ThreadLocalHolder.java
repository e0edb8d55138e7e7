/*
 * Wraps a single ThreadLocal, which gives each thread its own untyped value slot.
 */
package app.logging2;

public class ThreadLocalHolder {

    final ThreadLocal threadLocal = new ThreadLocal();

}
