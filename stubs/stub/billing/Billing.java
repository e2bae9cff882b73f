package stub.billing;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers unpaid;
 * only a test's own call to {@link #setPaidForTest} makes it answer paid.
 */
public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    /** Asks for item; true when it was paid for. */
    public static boolean purchase(String item) {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
