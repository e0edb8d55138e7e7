/*
 * Static entry point that forwards buffer copying to ByteBufferTransfer without adding any logic.
 */
package app.io;

import java.nio.ByteBuffer;

public abstract class ByteBuffers {
    public static final void copy(ByteBuffer src, ByteBuffer dst) {
        ByteBufferTransfer.copy(src, dst);
    }
}
