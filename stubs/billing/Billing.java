/* Stand-in for a store's billing service (none is served here). It never takes a payment: every
 * purchase answers unpaid. Only a test's own call to setPurchasedForTest records a purchase. */
package billing;

import java.util.HashSet;
import java.util.Set;

public final class Billing {
    public interface Listener {
        void onPurchaseResult(boolean purchased);
    }

    private static final Set<String> testPurchases = new HashSet<>();

    private Billing() {}

    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) testPurchases.add(productId);
        else testPurchases.remove(productId);
    }

    public static boolean isPurchased(String productId, String merchantId) {
        return testPurchases.contains(productId);
    }

    public static void purchase(String productId, String merchantId, Listener listener) {
        listener.onPurchaseResult(isPurchased(productId, merchantId));
    }
}
