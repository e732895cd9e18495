package components;

import android.content.Context;

import java.util.HashMap;

/** The app's components, one instance per class, made on first use. */
public final class ComponentContainer {

    public static ComponentContainer instance;
    public final Context context;
    public final HashMap<Class, Object> components = new HashMap<>();

    public ComponentContainer(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ComponentContainer(context);
        }
    }

    public static ComponentContainer getInstance() {
        return instance;
    }

    public void checkNotClosed() {
        if (instance != this) {
            throw new IllegalStateException("ComponentContainer was closed");
        }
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
