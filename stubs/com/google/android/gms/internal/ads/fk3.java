// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// a step that turns a value into a future result.
package com.google.android.gms.internal.ads;

import com.google.common.util.concurrent.ListenableFuture;

public interface fk3 {
    ListenableFuture a(Object obj);
}
