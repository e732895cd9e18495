/*
 * Concrete GameResultHandler that adds nothing, so every callback keeps its inherited behaviour.
 */
package app.ui;

public final class DefaultCallback extends app.bridge.GameResultHandler {}
