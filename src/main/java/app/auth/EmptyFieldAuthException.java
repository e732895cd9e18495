package app.auth;

import androidx.annotation.NonNull;

/**
 * Final, and adds no state. The field must still be non-empty.
 */
public final class EmptyFieldAuthException extends FieldAuthException {

  public EmptyFieldAuthException(@NonNull String field, @NonNull String description) {
    super(field, description);
  }
}
