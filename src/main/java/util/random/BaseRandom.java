package util.random;

import java.util.Random;

/**
 * A RandomSource that draws from the java.util.Random that getRandom() returns.
 */
public abstract class BaseRandom extends RandomSource {

    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextIntBounded(int bound) {
        return getRandom().nextInt(bound);
    }
}
