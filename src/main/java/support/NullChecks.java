package support;

/**
 * Null checks with a message naming the checked expression.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNullExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
