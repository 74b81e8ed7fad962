package app.field.map;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of text fields in map entries.
 */
public final class TextEncoding {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
