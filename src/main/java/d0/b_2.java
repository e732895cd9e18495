package d0;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

/**
 * One custom attribute: b is its type code, a marks a method name, and the value sits in c, d, e,
 * f or g by type.
 */
public final class b_2 {
    public boolean f;
    public int g;
    public float d;
    public boolean a;
    public int b;
    public int c;
    public String e;

    public final void b(Object obj) {
        int attributeType = this.b;
        // The switch is on y.e_2.b(b), not b itself; obj must match the slot's type or the cast
        // throws, and unmatched codes store nothing.
        switch (y.e_2.b(attributeType)) {
            case 0:
            case 7:
                this.c = (Integer) obj;
                return;
            case 1:
                this.d = (Float) obj;
                return;
            case 2:
            case 3:
                this.g = (Integer) obj;
                return;
            case 4:
                this.e = (String) obj;
                return;
            case 5:
                this.f = (Boolean) obj;
                return;
            case 6:
                this.d = (Float) obj;
                return;
            default:
                return;
        }
    }

    /**
     * Copies only the type from source; the method flag is reset and the value comes from obj.
     */
    public b_2(b_2 source, Object obj) {
        this.a = false;
        this.b = source.b;
        b(obj);
    }

    public b_2() {
    }

    public static void a(Context context, XmlResourceParser xmlResourceParser, HashMap<String, b_2> hashMap) {
        String str = null;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), q_2.d);
        int indexCount = obtainStyledAttributes.getIndexCount();
        Object obj = null;
        int attributeType = 0;
        boolean isMethod = false;
        // When several value attributes are present, the last one in index order wins.
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            // Index 0 names a property with its first letter raised, e.g. "alpha" becomes "Alpha";
            // index 10 names a method as written.
            if (index == 0) {
                String string = obtainStyledAttributes.getString(index);
                if (string != null && string.length() > 0) {
                    string = Character.toUpperCase(string.charAt(0)) + string.substring(1);
                }

                str = string;
            } else if (index == 10) {
                str = obtainStyledAttributes.getString(index);
                isMethod = true;
            } else if (index == 1) {
                obj = Boolean.valueOf(obtainStyledAttributes.getBoolean(index, false));
                attributeType = 6;
            } else if (index == 3) {
                obj = Integer.valueOf(obtainStyledAttributes.getColor(index, 0));
                attributeType = 3;
            } else if (index == 2) {
                obj = Integer.valueOf(obtainStyledAttributes.getColor(index, 0));
                attributeType = 4;
            } else if (index == 7) {
                // Unit 1 is COMPLEX_UNIT_DIP, so the dimension is multiplied by density again: 4.0
                // at density 2 becomes 8.0.
                obj = Float.valueOf(TypedValue.applyDimension(1, obtainStyledAttributes.getDimension(index, 0.0f), context.getResources().getDisplayMetrics()));
                attributeType = 7;
            } else if (index == 4) {
                obj = Float.valueOf(obtainStyledAttributes.getDimension(index, 0.0f));
                attributeType = 7;
            } else if (index == 5) {
                // A missing float reads as NaN and a missing integer as -1.
                obj = Float.valueOf(obtainStyledAttributes.getFloat(index, Float.NaN));
                attributeType = 2;
            } else if (index == 6) {
                obj = Integer.valueOf(obtainStyledAttributes.getInteger(index, -1));
                attributeType = 1;
            } else if (index == 9) {
                obj = obtainStyledAttributes.getString(index);
                attributeType = 5;
            } else if (index == 8) {
                // Tries a resource id first, then a plain integer, leaving -1 when neither is set.
                int resourceId = obtainStyledAttributes.getResourceId(index, -1);
                if (resourceId == -1) {
                    resourceId = obtainStyledAttributes.getInt(index, -1);
                }
                obj = Integer.valueOf(resourceId);
                attributeType = 8;
            }
        }
        // An entry is stored only with both a name and a value; a repeated name replaces the
        // earlier entry.
        if (str != null && obj != null) {
            b_2 attribute = new b_2();
            attribute.b = attributeType;
            attribute.a = isMethod;
            attribute.b(obj);
            hashMap.put(str, attribute);
        }
        obtainStyledAttributes.recycle();
    }
}
