package app.auth;

/**
 * Abstract and adds no members of its own to AuthBase.
 */
public abstract class AuthServiceException extends AuthBase {
}
