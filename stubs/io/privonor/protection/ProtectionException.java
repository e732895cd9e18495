package io.privonor.protection;

/** Stand-in for the anti-fraud SDK's error type (the SDK itself is not available). */
public class ProtectionException extends Exception {
    public ProtectionException(String message) {
        super(message);
    }
}
