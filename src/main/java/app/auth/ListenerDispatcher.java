package app.auth;

import com.google.firebase.auth.FirebaseAuth;

import events.AuthEvent;

import java.util.Iterator;

public final class ListenerDispatcher implements Runnable {
  public final FirebaseAuth auth;
  
  /**
   * 0 walks auth.c. Any other value walks auth.d, then auth.b.
   */
  public final int kind;

  
  public ListenerDispatcher(FirebaseAuth auth) {
    this.kind = 0;
    this.auth = auth;
  }

  /**
   * The event is not stored. Only the kind differs from the one-argument constructor.
   */
  public ListenerDispatcher(FirebaseAuth auth, AuthEvent event) {
    this.kind = 1;
    this.auth = auth;
  }

  @Override
  public final void run() {
    switch (kind) {
     case 0 -> {
          Iterator it = auth.c.iterator();
          // Any registered entry fails the cast.
          if (it.hasNext()) {
               it.next();
               throw new ClassCastException();
          }
      }
			default -> {
          FirebaseAuth currentAuth = auth;
          Iterator firstListeners = currentAuth.d.iterator();
          if (firstListeners.hasNext()) {
               firstListeners.next();
               throw new ClassCastException();
          }
          // An empty d still goes on to check b.
          Iterator secondListeners = currentAuth.b.iterator();
          if (secondListeners.hasNext()) {
               secondListeners.next();
               throw new ClassCastException();
          }
      }
    }
  }
}
