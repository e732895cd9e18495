package app.auth;

import authcore.AuthComponent;
import authcore.AuthInstance;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.FirebaseAuth;

import core.ComponentContainer;

import dependency.DependencyProvider;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Builds and caches one FirebaseAuth under the key "default". getInstance is synchronized, so
 * concurrent callers never build two instances.
 */
public final class AuthInstanceProvider implements AuthComponent {
  public final ConcurrentHashMap instances;
  public final ComponentContainer config;
  public final DependencyProvider blockingProvider;
  public final DependencyProvider backgroundProvider;
  public final Object instanceLock;
  public final ArrayList listeners;
  public final Executor uiExecutor;
  public final Executor ioExecutor;
  public final Executor lightExecutor;
  public final ScheduledExecutorService scheduler;
  public final Executor broadcastExecutor;

  public AuthInstanceProvider(
      ComponentContainer config,
      DependencyProvider blockingProvider,
      DependencyProvider backgroundProvider,
      Executor background,
      Executor blocking,
      Executor lightweight,
      ScheduledExecutorService scheduler,
      Executor uiThread) {
    this.instances = new ConcurrentHashMap<>();
    this.instanceLock = new Object();
    this.listeners = new ArrayList<>();
    this.config = config;
    this.blockingProvider = blockingProvider;
    this.backgroundProvider = backgroundProvider;
    // Field names differ from parameter names: background is stored as uiExecutor, and uiThread as
    // broadcastExecutor.
    this.uiExecutor = background;
    this.ioExecutor = blocking;
    this.lightExecutor = lightweight;
    this.scheduler = scheduler;
    this.broadcastExecutor = uiThread;
  }

  public final synchronized FirebaseAuth getInstance() {
    FirebaseAuth auth;
      // If the entry is gone between containsKey and get, it is dropped and a new instance is
      // built.
      if (instances.containsKey("default")) {
          auth = (FirebaseAuth) instances.get("default");
         if (auth == null) {
              instances.remove("default");
         } else {
              return auth;
         }
      }
      // Only "default" is ever created here. Any other key means an instance already exists, so
      // building another throws.
      if (!instances.isEmpty()) {
         throw new IllegalStateException(
            "FirebaseAuth instance has already been instantiated with different configuration.");
      }
      auth = new AuthInstance(
          config, blockingProvider, backgroundProvider, ioExecutor, lightExecutor, scheduler, broadcastExecutor);
      // Stored before listeners are walked, so a reentrant getInstance on this thread returns this
      // instance instead of building a second one.
      instances.put("default", auth);
      Preconditions.checkNotNull(auth);
      // The list is read under instanceLock. size is taken once, so entries added during the loop
      // are not visited.
      synchronized (instanceLock) {
         ArrayList listenerList = listeners;
         int size = listenerList.size();
         int index = 0;
         while (index < size) {
              Object listener = listenerList.get(index);
              index++;
              if (listener != null) {
                   throw new ClassCastException();
              }
              auth.a();
         }
     }
     return auth;
  }
}
