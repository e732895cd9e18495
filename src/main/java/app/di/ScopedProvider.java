/*
 * Marker for providers that SingletonProvider.of wraps; adds no methods to Provider.
 */
package app.di;

import com.google.firebase.inject.Provider;

public interface ScopedProvider extends Provider {}
