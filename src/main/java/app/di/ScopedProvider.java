package app.di;

import inject.ValueProvider;

/**
 * Marker type for providers that SingletonProvider.of accepts and wraps once.
 */
public interface ScopedProvider extends ValueProvider {}
