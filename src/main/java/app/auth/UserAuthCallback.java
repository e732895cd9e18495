package app.auth;

import authcore.AuthResultListener;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzahw;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzaf;

import j$.util.Objects;

/**
 * Same steps as kind 0 of AuthCallbackDispatcher, except that the last flag passed on is false.
 */
public final class UserAuthCallback implements AuthResultListener {

    public final FirebaseAuth auth;

    public UserAuthCallback(FirebaseAuth auth) {
        Objects.requireNonNull(auth);
        this.auth = auth;
    }

    @Override
    public final void onAuthSuccess(zzahw authResponse, FirebaseUser user) {
        Preconditions.checkNotNull(authResponse);
        Preconditions.checkNotNull(user);
        // Both arguments are checked before the cast. user must be a zzaf, or the cast throws.
        zzaf firebaseUser = (zzaf) user;
        firebaseUser.a = Preconditions.checkNotNull(authResponse);

        FirebaseAuth.e(auth, user, authResponse, true, false);
    }
}
