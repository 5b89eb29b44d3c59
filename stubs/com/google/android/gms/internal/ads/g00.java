// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// a wrapper around an f00 delegate.
package com.google.android.gms.internal.ads;

public final class g00 {
    public final f00 a;

    public g00(f00 delegate) {
        this.a = delegate;
    }
}
