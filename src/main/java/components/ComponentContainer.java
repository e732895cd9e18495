package components;

import android.content.Context;

import java.util.HashMap;

/** The app's components, one instance per class, made on first use. */
public final class ComponentContainer {

    public static ComponentContainer instance;
    public final HashMap<Class, Object> components = new HashMap<>();

    public static void init(Context context) {
        if (instance == null) {
            instance = new ComponentContainer();
        }
    }

    public static ComponentContainer getInstance() {
        return instance;
    }

    /** Nothing closes the container, so it is always open. */
    public void checkNotClosed() {
    }

    public synchronized Object get(Class type) throws Exception {
        Object component = components.get(type);
        if (component == null) {
            component = type.getConstructor(ComponentContainer.class).newInstance(this);
            components.put(type, component);
        }
        return component;
    }
}
