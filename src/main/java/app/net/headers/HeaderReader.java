package app.net.headers;

import Z0.f_2;

import java.io.EOFException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

import okio.BufferedSource;

/**
 * Reads a header block line by line against one shared byte budget.
 */
public final class HeaderReader {

  private final BufferedSource source;

  // bytes still allowed for the whole header block
  private long remaining = 262144;

  public HeaderReader(BufferedSource source) {
    this.source = source;
  }

  public final Headers readHeaders() throws EOFException {
    Headers.Builder builder = new Headers.Builder();
    while (true) {
      String str = readLine();
      // An empty line ends the block.
      if (str.length() == 0) {
        break;
      }
      int colonIndex = f_2.v(str, ':', 1, false, 4);
      if (colonIndex != -1) {
        String substring = str.substring(0, colonIndex);
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        String substring2 = str.substring(colonIndex + 1);
        Intrinsics.checkNotNullExpressionValue(substring2, "(this as java.lang.String).substring(startIndex)");
        builder.a(substring, substring2);
      } else {
        // The line is non-empty here, so reading the first character is safe.
        if (str.charAt(0) == ':') {
          String substring3 = str.substring(1);
          Intrinsics.checkNotNullExpressionValue(substring3, "(this as java.lang.String).substring(startIndex)");
          builder.a("", substring3);
        } else {
          // Otherwise the whole line becomes the value under an empty name.
          builder.a("", str);
        }
      }
    }
    return builder.build();
  }

  public final String readLine() throws EOFException {
    // Okio throws EOFException if no line end appears within the budget or the source ends first.
    String line = this.source.readUtf8LineStrict(this.remaining);
    // Only the characters count against the budget. The line terminator is not subtracted.
    this.remaining -= (long) line.length();
    return line;
  }
}
