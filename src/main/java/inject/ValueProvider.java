package inject;

/** The provider type of app.di. */
public interface ValueProvider extends com.google.firebase.inject.Provider {}
