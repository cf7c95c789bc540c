/*
 * Stand-in for the billing library, which is not served here: only the members the app calls. It
 * answers unpaid: setup succeeds, the inventory holds no purchase and a purchase fails. Only a
 * test's own call to BillingHelper.setPurchase puts a purchase into it.
 */
package com.core.app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {
    private static String purchasedSku;

    public interface SetupListener {
        public void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        public void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        public void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * For tests only: records a purchase of the product, as the store would after payment; null
     * takes it back.
     */
    public static void setPurchase(String sku) {
        purchasedSku = sku;
    }

    public BillingHelper(Context context, String publicKey) {
    }

    public void setDebugLogging(boolean enabled) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK));
    }

    public void queryInventory(InventoryListener listener) {
        listener.onInventoryLoaded(new BillingResult(BillingResult.OK), new Inventory(purchasedSku));
    }

    public boolean isBillingAvailable() {
        return true;
    }

    /**
     * No payment can be made here, so the purchase ends as cancelled by the user.
     */
    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
