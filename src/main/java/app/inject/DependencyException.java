package app.inject;

import androidx.fragment.app.x_2;

/**
 * Carries only a message, with no cause passed to the superclass.
 */
public final class DependencyException extends x_2 {
    public DependencyException(String message) {
        super(message);
    }
}
