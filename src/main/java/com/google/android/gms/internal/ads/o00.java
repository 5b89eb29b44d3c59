/*
 * Extends vz; G3 wraps the given f00 in a g00 and passes it to the MetadataListener's b method.
 */
package com.google.android.gms.internal.ads;

import listener.MetadataListener;

public final class o00 extends vz {
    private final MetadataListener p;

    public o00(MetadataListener metadataListener) {
        this.p = metadataListener;
    }

    @Override
    public final void G3(f00 delegate) {
        this.p.b(new g00(delegate));
    }
}
