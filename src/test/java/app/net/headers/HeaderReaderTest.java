/*
 * Feeds raw header text from an okio Buffer into HeaderReader, then checks the okhttp Headers it
 * returns and what is left unread in the buffer.
 */
package app.net.headers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.IOException;

import okhttp3.Headers;
import okio.Buffer;

import org.junit.Test;

public class HeaderReaderTest {
    @Test
    public void theBlockEndsAtTheEmptyLineAndOddLinesGetAnEmptyName() throws IOException {
        Buffer source = new Buffer().writeUtf8("Content-Type: text/plain\r\n:authority\r\nloose line\r\n\r\nbody");
        Headers headers = new HeaderReader(source).readHeaders();
        assertEquals("text/plain", headers.get("Content-Type"));
        // A line that starts with a colon loses the colon and gets an empty name. A line with no
        // colon is kept whole as a value.
        assertEquals(3, headers.size());
        assertEquals("", headers.name(1));
        assertEquals("authority", headers.value(1));
        assertEquals("loose line", headers.value(2));
        // Reading stops right after the blank line, so the body is left in the source.
        assertEquals("body", source.readUtf8());
    }

    @Test
    public void aBlockOverTheBudgetIsRefused() {
        // 262144 characters in one value go over the reader's size limit, so readHeaders throws
        // EOFException instead of returning.
        Buffer source = new Buffer().writeUtf8("X: " + "y".repeat(262144) + "\r\n\r\n");
        assertThrows(EOFException.class, () -> new HeaderReader(source).readHeaders());
    }
}
