/*
 * Payment handle that DYPurchaseManager creates for the MM channel key.
 */
package com.game.dy.support.purchase;

public class MMPurchaseHandle extends DYPurchaseHandle {

	public MMPurchaseHandle(DYPurchaseInfo purchaseInfo) {
		super(purchaseInfo);
	}

	public void pay() {
	}

}
