// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// future helpers, handed on to Guava.
package com.google.android.gms.internal.ads;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class zk3 {
    public static <V> ListenableFuture<V> h(V value) {
        return Futures.immediateFuture(value);
    }
}
