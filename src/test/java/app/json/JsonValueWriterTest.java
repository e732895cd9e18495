package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import encoding.EncodingException;

import encoding.Clock;
import encoding.ObjectSerializer;
import encoding.SimpleAdapter;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonValueWriterTest {
    enum Kind { GIFT }

    static final class Point { int x = 3; }

    /** Strings and booleans are written by simple adapters, as the writer's builder registers them. */
    private String write(Object value, boolean ignoreNulls, HashMap objectAdapters, HashMap adapters) throws Exception {
        adapters.putIfAbsent(String.class, (SimpleAdapter) (v, w) -> ((JsonValueWriter) w).writeString((String) v));
        adapters.putIfAbsent(Boolean.class, (SimpleAdapter) (v, w) -> ((JsonValueWriter) w).writeBoolean((Boolean) v));
        StringWriter out = new StringWriter();
        BufferedWriter buffered = new BufferedWriter(out);
        JsonValueWriter writer = new JsonValueWriter(buffered, objectAdapters, adapters, new FallbackEncoder(), ignoreNulls);
        writer.writeValue(value);
        writer.writer.flush();
        return out.toString();
    }

    @Test
    public void writesEachValueKindAndDropsNullsOnlyWhenAsked() throws Exception {
        LinkedHashMap map = new LinkedHashMap();
        map.put("bytes", new byte[]{1, 2, 3});
        map.put("ints", new int[]{1, 2});
        map.put("list", Arrays.asList("a", true));
        map.put("kind", Kind.GIFT);
        map.put("none", null);
        assertEquals("{\"bytes\":\"AQID\",\"ints\":[1,2],\"list\":[\"a\",true],\"kind\":\"GIFT\",\"none\":null}",
                write(map, false, new HashMap(), new HashMap()));
        assertEquals("{\"bytes\":\"AQID\",\"ints\":[1,2],\"list\":[\"a\",true],\"kind\":\"GIFT\"}",
                write(map, true, new HashMap(), new HashMap()));
    }

    @Test
    public void objectAdaptersGetBracesSimpleAdaptersWriteOneValue() throws Exception {
        HashMap objectAdapters = new HashMap();
        objectAdapters.put(Point.class, (ObjectSerializer) (value, w) -> ((JsonValueWriter) w).addInt(new Clock("x"), ((Point) value).x));
        HashMap adapters = new HashMap();
        adapters.put(Kind.class, (SimpleAdapter) (value, w) -> ((JsonValueWriter) w).writeString("gift"));
        assertEquals("[{\"x\":3},\"gift\"]", write(new Object[]{new Point(), Kind.GIFT}, false, objectAdapters, adapters));
    }

    @Test
    public void rejectsNonStringKeysAndTypesWithoutAdapter() {
        HashMap map = new HashMap();
        map.put(1, "one");
        assertThrows(EncodingException.class, () -> write(map, false, new HashMap(), new HashMap()));
        assertThrows(EncodingException.class, () -> write(new Point(), false, new HashMap(), new HashMap()));
    }
}
