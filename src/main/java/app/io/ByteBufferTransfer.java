/*
 * A holder class that cannot be instantiated, for one static ByteBuffer copy helper.
 */
package app.io;

import java.nio.ByteBuffer;

final class ByteBufferTransfer {
    private ByteBufferTransfer() {
    }

    /**
     * Copies the remaining bytes of src into dst; both positions move past the copied bytes.
     */
    static void copy(ByteBuffer src, ByteBuffer dst) {
        // Throws BufferOverflowException when dst has less room than src has remaining.
        dst.put(src);
    }
}
