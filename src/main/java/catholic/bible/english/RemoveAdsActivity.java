/*
 * A single buy button starts a Billing purchase for the product and merchant ids read from string
 * resources, and the result is reported back through a listener. A successful purchase sets the
 * "isPurchased" preference, and the status text always shows the outcome.
 */
package catholic.bible.english;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import billing.Billing;

/**
 * The remove-ads purchase (product_id from merchant_id). A purchase sets "isPurchased", which
 * the chapter and verse image screens read to drop their ads.
 */
public class RemoveAdsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);
        TextView status = findViewById(R.id.purchaseStatus);
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.INSTANCE.trackEvent(RemoveAdsActivity.this, "Remove ads", "Click", "Buy");
                Billing.purchase(getString(R.string.product_id), getString(R.string.merchant_id),
                        new Billing.Listener() {
                            @Override
                            public void onPurchaseResult(boolean purchased) {
                                // Only a successful purchase writes the flag; a failed or unpaid
                                // result leaves an earlier purchase in place, so this screen never
                                // clears the flag.
                                if (purchased)
                                    AppHelper.INSTANCE.getPreferences(RemoveAdsActivity.this).edit()
                                            .putBoolean("isPurchased", true).apply();
                                // The status text is set on both outcomes, so a retry after a
                                // failure overwrites the earlier message.
                                status.setText(purchased ? R.string.purchase_ok : R.string.purchase_unpaid);
                            }
                        });
            }
        });
    }
}
