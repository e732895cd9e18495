package encoding;

import java.io.IOException;

/** Writes a value through the writer it is given. */
public interface TypeAdapter {
    void encode(Object value, Object writer) throws IOException;
}
