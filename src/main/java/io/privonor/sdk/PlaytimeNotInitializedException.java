package io.privonor.sdk;

public class PlaytimeNotInitializedException extends PlaytimeException {
    public PlaytimeNotInitializedException() {
        super("Playtime is not initialized");
    }
}
