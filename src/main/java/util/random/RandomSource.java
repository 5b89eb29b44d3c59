/*
 * Abstract integer random source; the nested Default forwards both calls to one shared instance
 * that PlatformSupport supplies once at class load, and DEFAULT is the ready-made object for
 * callers.
 */
package util.random;

import support.ConstructorMarker;

import java.io.Serializable;

public abstract class RandomSource {
    public static final Default DEFAULT = new Default(null);
    private static final RandomSource instance = platform.PlatformSupport.INSTANCE.defaultRandom();

    public abstract int nextInt();

    public abstract int nextIntBounded(int i);

    public static final class Default extends RandomSource implements Serializable {
        /**
         * The marker argument is ignored; it only forwards to the private no-argument constructor.
         */
        public Default(ConstructorMarker marker) {
            this();
        }

        private Default() {
            super();
        }

        @Override // util.random.RandomSource
        public int nextInt() {
            return getInstance().nextInt();
        }

        @Override // util.random.RandomSource
        public int nextIntBounded(int bound) {
            return getInstance().nextIntBounded(bound);
        }
    }

    public static final RandomSource getInstance() {
        return instance;
    }
}
