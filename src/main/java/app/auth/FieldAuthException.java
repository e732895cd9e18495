package app.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import core.FirebaseException;

/** Auth exception that keeps a required, non-empty field string next to its message. */
public class FieldAuthException extends FirebaseException {
  public final String field;

  public FieldAuthException(@NonNull String field, @NonNull String description) {
    super(description);
    // Checked after super(description) has run. A null or empty field makes construction throw.
    this.field = Preconditions.checkNotEmpty(field);
  }
}
