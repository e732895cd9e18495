package tracking;

import components.ComponentContainer;

/** The app's tracker, made by the component registry. */
public class Tracker {

    public final ComponentContainer registry;

    public Tracker(ComponentContainer registry) {
        this.registry = registry;
    }
}
