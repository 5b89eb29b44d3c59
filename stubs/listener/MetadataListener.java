// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// a listener that receives a wrapped delegate.
package listener;

import com.google.android.gms.internal.ads.g00;

public interface MetadataListener {
    void b(g00 wrapper);
}
