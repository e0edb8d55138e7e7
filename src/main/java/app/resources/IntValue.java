/*
 * Immutable holder of a single int fixed at construction.
 */
package app.resources;

public final class IntValue {

    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
