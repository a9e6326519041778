// Stand-in for the app's backend, written for this project: a small multipart/form-data reader.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
  private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

  static final class Part {
    String name, filename;
    byte[] data;

    String text() {
      return new String(data, StandardCharsets.UTF_8);
    }
  }

  /** Parts by name, in body order. Works on the body as ISO-8859-1 text, which maps every byte to one char. */
  static Map<String, Part> parse(byte[] body, String contentType) {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
    if (!b.find()) throw ApiError.of(400, "Missing multipart boundary");
    String text = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
    Map<String, Part> parts = new LinkedHashMap<>();
    for (int pos = text.indexOf(delim), next; pos >= 0 && !text.startsWith("--", pos + delim.length()); pos = next) {
      next = text.indexOf(delim, pos + delim.length());
      int headerEnd = text.indexOf("\r\n\r\n", pos);
      if (next < 0 || headerEnd < 0 || headerEnd > next) throw ApiError.of(400, "Malformed multipart body");
      String headers = text.substring(pos, headerEnd);
      Matcher name = NAME.matcher(headers), file = FILE.matcher(headers);
      Part p = new Part();
      p.name = name.find() ? name.group(1) : null;
      p.filename = file.find() ? file.group(1) : null;
      // The two bytes before the next delimiter are dropped as its line break; a later part with
      // the same name replaces an earlier one.
      p.data = text.substring(headerEnd + 4, Math.max(headerEnd + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
      if (p.name != null) parts.put(p.name, p);
    }
    return parts;
  }
}
