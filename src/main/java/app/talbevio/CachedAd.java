package app.talbevio;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One preloaded native ad slot. It is loaded once its ad has arrived.
 */
public class CachedAd {
    private NativeAd nativeAd;
    private boolean loaded;

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void markLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
