package encoding;

import java.io.IOException;

/** A single bare value being written (JsonValueWriter). */
public interface ValueWriter {
    ValueWriter writeString(String str) throws IOException;

    ValueWriter writeBoolean(boolean z) throws IOException;
}
