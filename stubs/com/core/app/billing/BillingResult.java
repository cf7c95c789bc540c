/*
 * Stand-in for the billing library, which is not served here: only the members the app calls. It
 * answers unpaid: setup succeeds, the inventory holds no purchase and a purchase fails. Only a
 * test's own call to BillingHelper.setPurchase puts a purchase into it.
 */
package com.core.app.billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
