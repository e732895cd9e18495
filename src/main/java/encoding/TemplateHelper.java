package encoding;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

/** Named fields of an object being written (JsonValueWriter). */
public interface TemplateHelper {
    TemplateHelper addInt(FieldDescriptor field, int i) throws IOException;

    TemplateHelper addLong(FieldDescriptor field, long j) throws IOException;

    TemplateHelper addObject(FieldDescriptor field, Object obj) throws IOException;
}
