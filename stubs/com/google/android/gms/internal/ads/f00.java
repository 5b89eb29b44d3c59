// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// the delegate type handed to vz.
package com.google.android.gms.internal.ads;

public interface f00 {
}
