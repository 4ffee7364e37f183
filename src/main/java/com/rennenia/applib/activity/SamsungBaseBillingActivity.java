/*
 * Activity base that sends purchases either through the Samsung in-app purchase helper or to the
 * inherited ad-block purchase, depending on which onCreate variant a subclass calls. Payment
 * results are written to two separate settings stores and then reported to an optional listener.
 */
package com.rennenia.applib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dranotia.samsungbillinglib.interfaces.ProductPurchaseListener;
import com.dranotia.samsungbillinglib.utils.Settings;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public class SamsungBaseBillingActivity extends BaseAppCompatActivity implements OnPaymentListener {

	private SamsungIapHelper samsungIapHelper;
	private boolean isSamsungApp;
	private int mode;
	private ProductPurchaseListener productPurchaseListener;

	/**
	 * Reads the current mode field, so it must run after mode is assigned; the non-Samsung variant
	 * leaves mode at its default of 0.
	 */
	private void initSamsungBilling() {
		samsungIapHelper = SamsungIapHelper.getInstance(this, mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, int content_layout) {
		super.onCreate(savedInstanceState);
		setContentView(content_layout);
	}

	/**
	 * Only variant that turns on Samsung routing; it stores mode and the listener before
	 * initSamsungBilling reads them.
	 */
	protected void onCreate(Bundle savedInstanceState, int content_layout, int mode, ProductPurchaseListener productPurchaseListener, int MENU_ALL, int FEATURES_ALL, int FEATURES_ALL1) {
		super.onCreate(savedInstanceState, MENU_ALL, FEATURES_ALL, FEATURES_ALL1);
		disableFeature(4);
		setContentView(content_layout);
		isSamsungApp = true;
		this.mode = mode;
		this.productPurchaseListener = productPurchaseListener;

		initSamsungBilling();
	}

	protected void onCreate(Bundle savedInstanceState, int content_layout, int MENU_ALL, int FEATURES_ALL, int FEATURES_ALL1) {
		super.onCreate(savedInstanceState, MENU_ALL, FEATURES_ALL, FEATURES_ALL1);
		setContentView(content_layout);
		// The non-Samsung variant still creates the Samsung helper, with mode unset and no
		// listener.
		isSamsungApp = false;
		initSamsungBilling();
	}

	/**
	 * Routing depends only on isSamsungApp; the SKU is ignored on the fallback path.
	 */
	protected void doPurchase(String SKU) {
		if (isSamsungApp) {
			samsungIapHelper.startPayment(SKU, true, this);
		} else {
			buyAdblock();
		}
	}

	@Override
	protected void adBlockBought() {
		super.adBlockBought();
		initAdBanner();
	}

	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
		// An error code of 0 counts as success; any other code, or a null error object, clears the
		// ad-block flag in both stores and reports failure.
		if (errorVo != null) {
			if (errorVo.getErrorCode() == 0) {
				Settings.setAdBlocked(SamsungBaseBillingActivity.this, true);
				com.rennenia.applib.logic.Settings.setAdBlocked(this, true);
				adBlockBought();
				// The listener is optional; with none set, the result is only stored.
				if (productPurchaseListener != null) {
					productPurchaseListener.onSamsungPurchaseSucessfull();
				}
			} else {
				Settings.setAdBlocked(SamsungBaseBillingActivity.this, false);
				com.rennenia.applib.logic.Settings.setAdBlocked(this, false);
				if (productPurchaseListener != null) {
					productPurchaseListener.onSamsungPurchaseFailed();
				}
			}
		} else {
			Settings.setAdBlocked(SamsungBaseBillingActivity.this, false);
			com.rennenia.applib.logic.Settings.setAdBlocked(this, false);
			if (productPurchaseListener != null) {
				productPurchaseListener.onSamsungPurchaseFailed();
			}
		}
	}

	private void showPaymentResultDialog(ErrorVo errorVo, PurchaseVo purchaseVo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		if (errorVo != null) {
			if (errorVo.getErrorCode() == 0) {
				builder.setTitle(errorVo.getErrorString());
				builder.setMessage(purchaseVo.dump());
			} else {
				builder.setTitle("Error");
				builder.setMessage(errorVo.getErrorString());
			}
		} else {
			builder.setTitle("Error");
			builder.setMessage("Unknown error");
		}
		builder.show();
	}
}
