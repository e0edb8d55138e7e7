/*
 * Declares three constants, SUCCESS, PENDING and ERROR, whose ordinals 0 to 2 follow declaration
 * order.
 */
package app.result;

public enum LoadStatus {
    SUCCESS,
    PENDING,
    ERROR
}
