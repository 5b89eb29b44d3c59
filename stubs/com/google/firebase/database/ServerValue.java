// Stand-in for the Firebase Realtime Database SDK, which no registry here serves:
// a value the database works out when it is written; here only increments.
package com.google.firebase.database;

public final class ServerValue {
    final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
