/*
 * Wraps an in-memory byte buffer for either writing or reading, tagged with a one-byte kind. The
 * one-byte constructor prepares a writer whose bytes toBytes returns, and the byte-array
 * constructor prepares a reader over the given bytes. close shuts whichever streams exist and
 * ignores IO errors.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteStream {

    public byte kind;

    private ByteArrayOutputStream buffer = null;

    private DataOutputStream writer = null;

    private ByteArrayInputStream source = null;

    private DataInputStream reader = null;

    public ByteStream() {
    }

    public ByteStream(byte flag) {
        kind = flag;
        buffer = new ByteArrayOutputStream();
        writer = new DataOutputStream(buffer);
    }

    public ByteStream(byte flag, byte[] bytes) {
        kind = flag;
        source = new ByteArrayInputStream(bytes);
        reader = new DataInputStream(source);
    }

    /**
     * Requires the writing constructor, since only it creates the buffer.
     */
    public final byte[] toBytes() {
        return buffer.toByteArray();
    }

    /**
     * Null unless the byte-array constructor was used.
     */
    public final DataInputStream getReader() {
        return reader;
    }


    public final DataOutputStream getWriter() {
        return writer;
    }

    public final void close() {
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
        }
    }
}
