/*
 * Returns the java.util.Random held by its own RandomStorage, passing it through a null check
 * before the cast.
 */
package util.random;

import support.NullChecks;

import java.util.Random;

public final class StorageRandom extends BaseRandom {
    private final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        Object it = this.storage.get();
        NullChecks.checkNotNullExpression(it, "implStorage.get()");
        return (Random) it;
    }
}
