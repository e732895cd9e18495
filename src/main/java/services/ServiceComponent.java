package services;

import components.ComponentContainer;

import java.util.HashMap;

import tracking.Tracker;

/** The SDK component Splash sets up: its registry, its tracker and its key-value store. */
public final class ServiceComponent {

    public final ComponentContainer registry;
    public Tracker tracker;
    public final HashMap<String, String> store = new HashMap<>();

    public ServiceComponent(ComponentContainer registry) {
        this.registry = registry;
    }
}
