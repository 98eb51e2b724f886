/*
 * Reads lines of US-ASCII text from a file stream through an 8 KB byte buffer, with pos and end
 * marking the unread window. readLine returns the bytes up to the next LF and drops one CR before
 * it. A line that lies wholly inside the buffer is decoded in place, while a line that spans
 * refills is gathered into a growing byte array. readLine and close synchronize on the input
 * stream, and close nulls the buffer so later reads throw IOException.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class LineReader implements Closeable {
    private final Charset charset;
    private final InputStream inputStream;
    /**
     * Null once the reader is closed; readLine and close test it to tell an open reader from a
     * closed one.
     */
    private byte[] buf;
    /**
     * pos is the next unread byte and end is one past the last valid byte. end is -1 when a refill
     * made while gathering a line hit end of stream or threw, which is what isEndOfStream reports.
     */
    private int pos;
    private int end;

    /**
     * A null charset throws NullPointerException; any charset other than
     * US-ASCII is rejected.
     */
    public LineReader(final FileInputStream inputStream, final Charset charset) {
        super();
        if (charset != null) {
            if (charset.equals(StandardCharsets.US_ASCII)) {
                this.inputStream = inputStream;
                this.charset = charset;
                this.buf = new byte[8192];
                return;
            }
            throw new IllegalArgumentException("Unsupported encoding");
        }
        else throw null;
    }

    @Override
    public final void close() throws IOException {
        // Nulling buf under the same lock that readLine takes makes a second close do nothing and
        // makes every later readLine throw.
        synchronized (this.inputStream) {
            if (this.buf != null) {
                this.buf = null;
                this.inputStream.close();
            }
        }
    }

    public final boolean isEndOfStream() {
        return this.end == -1;
    }

    public final String readLine() throws IOException {
        synchronized (this.inputStream) {
            if (this.buf != null) {
                // Refills only when no unread bytes remain. A read of -1 here throws EOFException
                // and leaves pos and end unchanged.
                if (this.pos >= this.end) {
                    final int read = this.inputStream.read(this.buf, 0, this.buf.length);
                    if (read == -1) {
                        throw new EOFException();
                    }
                    this.pos = 0;
                    this.end = read;
                }
                int i;
                for (i = this.pos; i != this.end; ++i) {
                    // 10 is LF and 13 is CR. For the bytes "ab\r\ncd", LF is found at i=3 and
                    // buf[2] is CR, so n=2, "ab" is returned and pos becomes 4.
                    if (this.buf[i] == 10) {
                        final int pos = this.pos;
                        int n;
                        // The i != pos test keeps an LF at the start of the window from looking
                        // back at a byte of the previous line.
                        if (i != pos && this.buf[i - 1] == 13) {
                            n = i - 1;
                        }
                        else {
                            n = i;
                        }
                        final String s = new String(this.buf, pos, n - pos, this.charset.name());
                        this.pos = i + 1;
                        return s;
                    }
                }
                // No LF is left in the window, so the remaining bytes are copied into a byte array
                // sized with 80 bytes of headroom. Its toString drops one trailing CR, because the
                // LF may arrive only after a refill that comes after the CR.
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.end - this.pos + 80) {
                    @Override
                    public final String toString() {
                        final int count = this.count;
                        int n;
                        if (count > 0 && this.buf[this.count - 1] == 13) {
                            n = count - 1;
                        }
                        else {
                            n = count;
                        }
                        try {
                            return new String(this.buf, 0, n, LineReader.this.charset.name());
                        }
                        catch (UnsupportedEncodingException ex) {
                            throw new AssertionError(ex);
                        }
                    }
                };
                while (true) {
                    byteArrayOutputStream.write(this.buf, this.pos, this.end - this.pos);
                    // the buffer counts as drained until the refill succeeds
                    this.end = -1;
                    final int read = this.inputStream.read(this.buf, 0, this.buf.length);
                    if (read == -1) {
                        throw new EOFException();
                    }
                    this.pos = 0;
                    this.end = read;
                    // Each refill is scanned from 0. If it holds no LF, the whole buffer is
                    // appended and another refill follows, so a line may span any number of
                    // buffers.
                    for (i = 0; i != this.end; ++i) {
                        if (this.buf[i] == 10) {
                            final int start = this.pos;
                            if (i != start) {
                                // Skips a zero-length write when the LF is the first byte of the
                                // refill.
                                byteArrayOutputStream.write(this.buf, start, i - start);
                            }
                            this.pos = i + 1;
                            return byteArrayOutputStream.toString();
                        }
                    }
                }
            }
        }
        throw new IOException("LineReader is closed");
    }
}
