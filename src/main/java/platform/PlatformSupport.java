package platform;

import util.random.RandomSource;
import util.random.StorageRandom;

/**
 * What the platform offers; its default random source keeps one Random for each thread.
 */
public final class PlatformSupport {
    public static final PlatformSupport INSTANCE = new PlatformSupport();

    private PlatformSupport() {
    }

    public RandomSource defaultRandom() {
        return new StorageRandom();
    }
}
