// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// a receiver that is handed a delegate.
package com.google.android.gms.internal.ads;

public abstract class vz {
    public abstract void G3(f00 delegate);
}
