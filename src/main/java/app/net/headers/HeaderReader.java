/*
 * Reads a header block from a buffered source line by line until an empty line and collects the
 * lines into okhttp Headers. All readLine calls draw on one shared byte budget, so each line read
 * lowers the limit for the next. Lines are added leniently, with an empty name when no separating
 * colon is found.
 */
package app.net.headers;

import kotlin.text.StringsKt;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

import okio.BufferedSource;

public final class HeaderReader {

  private final BufferedSource source;

  // bytes still allowed for the whole header block
  private long remaining = 262144;

  public HeaderReader(BufferedSource source) {
    this.source = source;
  }

  public final Headers readHeaders() throws IOException {
    Headers.Builder builder = new Headers.Builder();
    while (true) {
      String str = readLine();
      if (str.length() == 0) {
        break;
      }
      // Searching from index 1 skips a leading colon, so ":a:b" splits into name ":a" and value
      // "b".
      int colonIndex = StringsKt.indexOf(str, ':', 1, false);
      if (colonIndex != -1) {
        String substring = str.substring(0, colonIndex);
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        String substring2 = str.substring(colonIndex + 1);
        Intrinsics.checkNotNullExpressionValue(substring2, "(this as java.lang.String).substring(startIndex)");
        builder.addLenient$okhttp(substring, substring2);
      } else {
        // No colon after the first character: a leading colon is dropped and the rest becomes the
        // value, otherwise the whole line is the value, both with an empty name.
        if (str.charAt(0) == ':') {
          String substring3 = str.substring(1);
          Intrinsics.checkNotNullExpressionValue(substring3, "(this as java.lang.String).substring(startIndex)");
          builder.addLenient$okhttp("", substring3);
        } else {
          builder.addLenient$okhttp("", str);
        }
      }
    }
    return builder.build();
  }

  public final String readLine() throws IOException {
    String line = this.source.readUtf8LineStrict(this.remaining);
    // Subtracts the character count of the returned line, which excludes the line break.
    this.remaining -= (long) line.length();
    return line;
  }
}
