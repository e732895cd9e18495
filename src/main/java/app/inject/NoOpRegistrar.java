package app.inject;

/**
 * Implements c6.a_2 without declaring any members of its own.
 */
public final class NoOpRegistrar implements c6.a_2 {}
