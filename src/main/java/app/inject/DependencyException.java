/*
 * An unchecked exception that carries only a message string.
 */
package app.inject;

public final class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }
}
