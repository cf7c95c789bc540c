/*
 * Stand-in for the billing library, which is not served here: only the members the app calls. It
 * answers unpaid: setup succeeds, the inventory holds no purchase and a purchase fails. Only a
 * test's own call to BillingHelper.setPurchase puts a purchase into it.
 */
package com.core.app.billing;

public class Purchase {
    private String sku;

    public String getSku() {
        return sku;
    }
}
