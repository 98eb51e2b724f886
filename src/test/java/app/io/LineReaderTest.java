/*
 * Checks LineReader over temporary US-ASCII files. An LF splits lines and one CR before it is
 * dropped. A line longer than one read keeps both halves. Text after the last LF ends in
 * EOFException. A closed reader, or any charset other than US-ASCII, is refused.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LineReaderTest {
    private static LineReader reader(String text) throws IOException {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        // Written as US-ASCII to match the charset the reader is built with.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return new LineReader(new FileInputStream(file), StandardCharsets.US_ASCII);
    }

    @Test
    public void linesSplitOnLfAndDropOneCr() throws IOException {
        LineReader reader = reader("ab\r\ncd\n\r\r\n");
        assertEquals("ab", reader.readLine());
        assertEquals("cd", reader.readLine());
        // After "cd\n" the rest is "\r\r\n": one CR before the LF is dropped, leaving a line of a
        // single "\r".
        assertEquals("\r", reader.readLine());
        assertThrows(EOFException.class, reader::readLine);
    }

    @Test
    public void aLineAcrossTwoReadsKeepsBothPartsAndACrAtTheSeam() throws IOException {
        // With 8191 a's the CR is byte 8192, where the test expects a read to end. The 9000 b's
        // then span more than one read.
        String first = "a".repeat(8191);
        String second = "b".repeat(9000);
        LineReader reader = reader(first + "\r\n" + second + "\nrest");
        assertEquals(first, reader.readLine());
        assertEquals(second, reader.readLine());
        // A last line without LF is not a line.
        assertThrows(EOFException.class, reader::readLine);
    }

    @Test
    public void aClosedReaderAndOtherCharsetsAreRefused() throws IOException {
        LineReader reader = reader("x\n");
        reader.close();
        // A second close throws nothing.
        reader.close();
        assertEquals("LineReader is closed", assertThrows(IOException.class, reader::readLine).getMessage());
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        // The file exists and is empty; the refusal comes from the charset, when the reader is
        // constructed.
        assertThrows(IllegalArgumentException.class, () -> new LineReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }
}
