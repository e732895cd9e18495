package app.inject;

/**
 * Declares no members of its own.
 */
public final class NoOpRegistrar {}
