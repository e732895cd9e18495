package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import encoding.ObjectSerializer;
import encoding.SimpleAdapter;
import encoding.TemplateHelper;
import encoding.ValueWriter;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import encoding.TypeAdapter;

/**
 * Writes values as JSON through Android's JsonWriter. Inside an object every value must follow a
 * name, so the add methods and writeField always emit the name first.
 */
public final class JsonValueWriter implements TemplateHelper, ValueWriter {
    public final Map adapters;
    public final ObjectSerializer defaultAdapter;
    public final boolean ignoreNullValues;
    public final boolean valid;
    public final JsonWriter writer;
    public final Map objectAdapters;

    /**
     * Both adapter maps are looked up by the value's exact runtime class, so a subclass does not
     * match an adapter registered for its parent.
     */
    public JsonValueWriter(BufferedWriter bufferedWriter, HashMap objectAdapters, HashMap adapters, FallbackEncoder defaultAdapter, boolean ignoreNullValues) {
        this.valid = true;
        this.writer = new JsonWriter(bufferedWriter);
        this.objectAdapters = objectAdapters;
        this.adapters = adapters;
        this.defaultAdapter = defaultAdapter;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final TemplateHelper addInt(FieldDescriptor field, int i) throws IOException {
        String str = field.getName();
        checkValid();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkValid();
        jsonWriter.value(i);
        return this;
    }

    @Override
    public final TemplateHelper addLong(FieldDescriptor field, long j) throws IOException {
        String str = field.getName();
        checkValid();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkValid();
        jsonWriter.value(j);
        return this;
    }

    @Override
    public final ValueWriter writeString(String str) throws IOException {
        checkValid();
        this.writer.value(str);
        return this;
    }

    @Override
    public final ValueWriter writeBoolean(boolean z) throws IOException {
        checkValid();
        this.writer.value(z);
        return this;
    }

    @Override
    public final TemplateHelper addObject(FieldDescriptor field, Object obj) throws IOException {
        writeField(obj, field.getName());
        return this;
    }

    /**
     * Branch order decides the encoding: null, Number, arrays, Collection, Map, object adapters,
     * simple adapters, Enum, then the default adapter. An enum with a registered adapter is
     * encoded by that adapter, not by its name.
     */
    public final JsonValueWriter writeValue(Object obj) throws IOException {
        TypeAdapter typeAdapter;
        JsonWriter jsonWriter = this.writer;
        if (obj == null) {
            jsonWriter.nullValue();
        } else if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
        } else {
            if (obj.getClass().isArray()) {
                if (obj instanceof byte[]) {
                    byte[] bArr = (byte[]) obj;
                    checkValid();
                    // A byte array becomes one Base64 string rather than a JSON array. Flag 2 is
                    // NO_WRAP, so no line breaks appear; for example, {1, 2, 3} is written as
                    // "AQID".
                    this.writer.value(Base64.encodeToString(bArr, 2));
                    return this;
                }
                jsonWriter.beginArray();
                if (obj instanceof int[]) {
                    for (int value : (int[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof long[]) {
                    for (long j2 : (long[]) obj) {
                        checkValid();
                        jsonWriter.value(j2);
                    }
                } else if (obj instanceof double[]) {
                    for (double value2 : (double[]) obj) {
                        jsonWriter.value(value2);
                    }
                } else {
                    int i = 0;
                    if (obj instanceof boolean[]) {
                        boolean[] zArr = (boolean[]) obj;
                        int length2 = zArr.length;
                        while (i < length2) {
                            jsonWriter.value(zArr[i]);
                            i++;
                        }
                    } else if (obj instanceof Number[]) {
                        Number[] numberArr = (Number[]) obj;
                        int length3 = numberArr.length;
                        while (i < length3) {
                            writeValue(numberArr[i]);
                            i++;
                        }
                    } else {
                        for (Object element : (Object[]) obj) {
                            writeValue(element);
                        }
                    }
                }
                jsonWriter.endArray();
                return this;
            } else if (obj instanceof Collection) {
                Collection collection = (Collection) obj;
                jsonWriter.beginArray();

                for(Object o : collection) {
                    writeValue(o);
                }

                jsonWriter.endArray();
            } else if (obj instanceof Map) {
                Map map = (Map) obj;
                jsonWriter.beginObject();
                // Only String keys are accepted; any other key type fails with EncodingException.
                // Entry values follow the same null rule as fields.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object key = entry.getKey();
                    try {
                        writeField(entry.getValue(), (String) key);
                    } catch (ClassCastException e) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[]{key, key.getClass()}), e);
                    }
                }
                jsonWriter.endObject();
                return this;
            } else if ((typeAdapter = (ObjectSerializer) this.objectAdapters.get(obj.getClass())) != null) {
                // Object adapters write named fields through this writer, so the braces are added
                // here around their output.
                jsonWriter.beginObject();
                typeAdapter.encode(obj, this);
                jsonWriter.endObject();
            } else if ((typeAdapter = (SimpleAdapter) this.adapters.get(obj.getClass())) != null) {
                // Simple adapters emit a single bare value themselves, with no surrounding object.
                typeAdapter.encode(obj, this);
            } else if (obj instanceof Enum) {
                String name = ((Enum) obj).name();
                checkValid();
                jsonWriter.value(name);
            } else {
                jsonWriter.beginObject();
                this.defaultAdapter.encode(obj, this);
                jsonWriter.endObject();
            }
        }
        return this;
    }

    public final JsonValueWriter writeField(Object obj, String str) throws IOException {
        // With ignoreNullValues set, null fields are left out entirely.
        if (this.ignoreNullValues) {
            if (obj == null) {
                return this;
            }
            checkValid();
            JsonWriter jsonWriter = this.writer;
            jsonWriter.name(str);
            writeValue(obj);
        } else {
            checkValid();
            JsonWriter jsonWriter2 = this.writer;
            jsonWriter2.name(str);
            if (obj == null) {
                jsonWriter2.nullValue();
            } else {
                writeValue(obj);
            }
        }
        return this;
    }

    /**
     * Write paths call this before emitting, so a context that is no longer valid fails with
     * IllegalStateException instead of writing.
     */
    public final void checkValid() {
        if (!this.valid) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
