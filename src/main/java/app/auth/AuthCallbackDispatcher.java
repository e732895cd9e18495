package app.auth;

import authcore.AuthErrorHandler;
import authcore.AuthResultListener;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzahw;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzaf;

import j$.util.Objects;

// Handles dispatching auth results back through FirebaseAuth

public final class AuthCallbackDispatcher implements AuthErrorHandler, AuthResultListener {

    public final FirebaseAuth auth;
    /**
     * Selects the branch. 0 reacts to four status codes and stores the response on the user before
     * passing it on. Any other value uses the shorter rules.
     */
    public final int kind;

    /**
     * Kind 1 accepts a null auth. Every other kind rejects it here.
     */
    public AuthCallbackDispatcher(FirebaseAuth auth, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1 -> this.auth = auth;
            default -> {
                Objects.requireNonNull(auth);
                this.auth = auth;
            }
        }
    }

    @Override
    public final void onError(Status status) {
        switch (kind) {
            case 0 -> {
                // Kind 0 also reacts to 17091, which other kinds ignore.
                if (status.getStatusCode() == 17011
                    || status.getStatusCode() == 17021
                    || status.getStatusCode() == 17005
                    || status.getStatusCode() == 17091) {
                    auth.d();
                }
            }
            default -> {
                int sc = status.getStatusCode();
                if (sc == 17011 || sc == 17021 || sc == 17005) auth.d();
            }
        }
    }

    @Override
    public final void onAuthSuccess(zzahw resp, FirebaseUser user) {
        switch (kind) {
            case 0 -> {
                Preconditions.checkNotNull(resp);
                Preconditions.checkNotNull(user);
                // user must be a zzaf, or this cast throws. Both arguments are checked first.
                zzaf firebaseUser = (zzaf) user;
                firebaseUser.a = Preconditions.checkNotNull(resp);
                FirebaseAuth.e(auth, user, resp, true, true);
            }
            default -> {
                // Other kinds pass resp and user on unchecked and do not store the response on the
                // user.
                FirebaseAuth.e(auth, user, resp, true, true);
            }
        }
    }
}
