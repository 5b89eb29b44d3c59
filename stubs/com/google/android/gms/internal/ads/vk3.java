// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// an error reporter.
package com.google.android.gms.internal.ads;

public interface vk3 {
    void a(Throwable t);
}
