package app.auth;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface TokenHolder {

  String getTokenValue();
}
