package app.auth;

import androidx.annotation.NonNull;

/**
 * Non-final so that narrower validation errors such as InvalidAuthException can extend it.
 */
public class ValidatedAuthException extends FieldAuthException {

  public ValidatedAuthException(@NonNull String field, @NonNull String description) {
    super(field, description);
  }
}
