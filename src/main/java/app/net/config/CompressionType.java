/*
 * Two compression modes, each carrying an integer code: 0 and 1.
 */
package app.net.config;

public enum CompressionType {
    NONE(0),
    GZIP(1);

    private final int code;

    CompressionType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
