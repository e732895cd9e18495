package app.auth;

import androidx.annotation.NonNull;

/**
 * Final subtype of ValidatedAuthException. The field must still be non-empty.
 */
public final class InvalidAuthException extends ValidatedAuthException {

  public InvalidAuthException(@NonNull String field, @NonNull String description) {
    super(field, description);
  }
}
