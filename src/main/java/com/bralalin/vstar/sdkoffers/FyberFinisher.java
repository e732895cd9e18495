/*
 * A Runnable that finishes the fyber activity held by a FyberListener; FyberListener posts it one
 * second after opening the offer wall.
 */
package com.bralalin.vstar.sdkoffers;

final class FyberFinisher implements Runnable {
    private final FyberListener listener;
    FyberFinisher(FyberListener listener) {
        this.listener = listener;
    }
    @Override public void run() {
        listener.activity.finish();
    }
}
