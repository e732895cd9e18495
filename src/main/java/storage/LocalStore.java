package storage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The in-memory cache of the running app (lists, maps and values such as "gift_list", "olist", "frag_profile",
 * "ver_n").
 */
public final class LocalStore {

    public static final HashMap cache = new HashMap();
    public static boolean appChecked;

    public static void clear() {
        cache.clear();
        appChecked = false;
    }

    public static void put(String key, String value) {
        cache.put(key, value);
    }

    public static ArrayList getList(String key) {
        return (ArrayList) cache.get(key);
    }

    public static HashMap getMap(String key) {
        return (HashMap) cache.get(key);
    }
}
