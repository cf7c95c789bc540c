/*
 * Wraps BillingHelper for a single one-time product and tracks whether the user owns it. The
 * constructor starts billing setup and, only on success, queries the inventory. When the product
 * is found or bought, inventoryListener and purchaseListener both set premium and call
 * ObjectStore.writeString with "Success". startPurchase reads premium, so until the inventory
 * query returns it still sees false. The host activity passes its results to onActivityResult.
 */
package com.midatec.filecleaner.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;

import com.core.app.billing.BillingHelper;
import com.core.app.billing.BillingResult;
import com.core.app.billing.Inventory;
import com.core.app.billing.Purchase;
import app.util.DialogUtil;
import app.util.ObjectStore;

public class InAppPurchaseHelper {

	private boolean premium = false;
	private Activity activity;
	private BillingHelper billingHelper;
	private String productId = "com.midatec.filescleaner.inapp";
	private int requestCode = 8888;

	/**
	 * A failed query returns early and leaves premium at its current value.
	 */
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		public
		@Override void onInventoryLoaded(BillingResult result, Inventory inventory) {
			if(result.isFailure()) {
				return;
			}
			Log.d("IAPLocalHelper", "Query inventory was successful.");

			// Do we have the premium upgrade?
			premium = inventory.hasPurchase(productId);
			if(premium) ObjectStore.writeString("Success", activity);

			Log.d("IAPLocalHelper", "User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
		}
	};

	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase info) {
			if(result.isFailure()) {
				return;
			}

			// Only a purchase whose SKU equals productId counts; a successful purchase of any
			// other SKU is ignored.
			if(info.getSku().equals(productId)) {
				Log.d("IAPLocalHelper", "Purchase is premium upgrade. Congratulating user.");
				showAlert(activity.getString(R.string.message), activity.getString(R.string.inapp_success_message));
				premium = true;
				ObjectStore.writeString("Success", activity);
			}
		}
	};

	public InAppPurchaseHelper(Activity activity) {
		this.activity = activity;
		this.billingHelper = new BillingHelper(activity, "");
		this.billingHelper.setDebugLogging(false);

		this.billingHelper.startSetup(new BillingHelper.SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if(!result.isSuccess()) {
					return;
				}

				try {
					InAppPurchaseHelper.this.billingHelper.queryInventory(inventoryListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing when activity is null or finishing, so a late billing callback shows no dialog
	 * on a closing screen.
	 */
	private void showAlert(String title, String message) {
		if(activity != null && !activity.isFinishing()) {
			Logger.i("alert showing");
			AlertDialog.Builder bld = new AlertDialog.Builder(activity);
			bld.setTitle(title);
			bld.setMessage(message);
			bld.setNeutralButton("Ok", null);
			bld.create().show();
		}
	}

	private void showError(String errorMessage) {
		showAlert("", "Error: " + errorMessage);
	}

	/**
	 * Has three outcomes. If billing is unavailable it shows an error dialog. If the product is
	 * already owned it shows the already-purchased message. Otherwise it starts the purchase flow
	 * with requestCode, and any exception there becomes a toast.
	 */
	public void startPurchase() {
		if(billingHelper.isBillingAvailable()) {
			if(!premium) {
				try {
					billingHelper.launchPurchase(activity, productId, requestCode, purchaseListener);
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(activity, activity.getString(R.string.payment_not_setup_yet));
				}
			} else {
				showAlert(activity.getString(R.string.message), activity.getString(R.string.you_have_already_purchased));
			}
		} else {
			showError("Google billing service unavailable on device.\n(Response code : 3");
		}
	}

	/**
	 * Returns whatever billingHelper.handleActivityResult reports for the host activity's result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
