package app.json;

import com.google.firebase.encoders.EncodingException;
import encoding.ObjectSerializer;

/** The default adapter: a value of a type without an adapter cannot be written. */
public final class FallbackEncoder implements ObjectSerializer {
    @Override
    public final void encode(Object value, Object writer) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
