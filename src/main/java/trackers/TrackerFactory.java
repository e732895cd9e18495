package trackers;

import components.ComponentContainer;

import tracking.Tracker;

/** The tracker the registry hands out for TrackerFactory.class. */
public final class TrackerFactory extends Tracker {

    public TrackerFactory(ComponentContainer registry) {
        super(registry);
    }
}
