package support;

/**
 * Marks a synthetic constructor overload; never instantiated, callers pass null.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
