/*
 * Memoizes a ScopedProvider. On first use, get calls the delegate under a lock, keeps the result
 * in the volatile instance field, and returns that stored value on every later call. The
 * UNINITIALIZED sentinel marks the empty state, and of sets it before handing the provider out.
 */
package app.di;

import com.google.firebase.inject.Provider;

public final class SingletonProvider implements Provider {
  public static final Object UNINITIALIZED = new Object();
  public volatile ScopedProvider delegate;
  public volatile Object instance;

  @Override
  public Object get() {
    Object localInstance = instance;
    if (localInstance == UNINITIALIZED) {
      synchronized (this) {
        localInstance = instance;
        if (localInstance == UNINITIALIZED) {
          // This runs while holding the lock, and a recursive get on the same thread re-enters it
          // because Java monitors are reentrant.
          localInstance = delegate.get();
          // A recursive call through the delegate may already have stored a value.
          Object currentInstance = instance;
          if (currentInstance != UNINITIALIZED && currentInstance != localInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                + currentInstance + " & " + localInstance + ". This is likely due to a circular dependency.");
          }
          instance = localInstance;
          // Once instance is set, no later call reaches the delegate, so the reference is dropped.
          delegate = null;
        }
      }
    }
    return localInstance;
  }

  /** Wraps the provided provider so that only one instance of the object is created. */
  public static Provider of(ScopedProvider delegate) {
    if ((Object) delegate instanceof SingletonProvider) {
      return delegate;
    }
    SingletonProvider provider = new SingletonProvider();
    provider.instance = UNINITIALIZED;
    provider.delegate = delegate;
    return provider;
  }
}
