package encoding;

import java.io.IOException;

/** Named fields of an object being written (JsonValueWriter). */
public interface TemplateHelper {
    TemplateHelper addInt(Clock clock, int i) throws IOException;

    TemplateHelper addLong(Clock clock, long j) throws IOException;

    TemplateHelper addObject(Clock clock, Object obj) throws IOException;
}
