/*
 * Implements fk3 by passing the object, cast to Throwable, to the stored vk3 and returning
 * zk3.h(null).
 */
package com.google.android.gms.internal.ads;

public final class l11 implements fk3 {
    public final vk3 a;

    @Override
    public final com.google.common.util.concurrent.ListenableFuture a(Object obj) {
        this.a.a((Throwable) obj);
        return zk3.h(null);
    }

    public l11(vk3 errorReporter) {
        this.a = errorReporter;
    }
}
