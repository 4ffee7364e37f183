/*
 * Wraps the in-app billing helper for up to three configured products (ad removal, premium, promo
 * premium). It checks Play services availability at construction and sets up the billing
 * connection in bindService. It then queries owned items and product details, copies each
 * product's owned state into Settings and forwards events to an optional BillingListener.
 * billing_supported gates bindService, unbindService and purchase launches; isSetup is set only by
 * the asynchronous setup callback; iabHelper is null until bindService and again after
 * unbindService.
 */
package com.rennenia.applib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.utils.IabHelper;
import com.rennenia.applib.utils.IabResult;
import com.rennenia.applib.utils.Inventory;
import com.rennenia.applib.utils.Purchase;
import com.rennenia.applib.utils.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class BillingHelper {
	private final String TAG = "BillingHelper";
	// On purchase callback request code
	private static final int RC_REQUEST = 10001;
	private boolean billing_supported = false;
	private Context context;
	private boolean debug;
	private String skuRemoveAds;
	private String skuPremiumVersion;
	private String skuPremiumVersionPromo;
	private String publicKey;
	protected boolean isSetup;
	private BillingListener listener;
	private ArrayList<String> additionalSkuList;

	// Google play IAB library helper class
	private IabHelper iabHelper;
	/**
	 * Last Play services status code, reused by showBillingNotSupported to decide whether to show
	 * the update prompt.
	 */
	private int result_code;

	private void launchPurchaseFlow(final String sku) {

		// Checks run in order: without Play services the update prompt is shown; without a helper
		// the listener is asked to connect; with a helper whose setup has not finished, nothing
		// happens.
		if (!billing_supported) {
			if (debug) {
				Log.d(TAG, "Billing not supported!");
			}
			showBillingNotSupported();
			return;
		}

		if (iabHelper == null) {
			if (listener != null) {
				listener.onRequestSynchronousConnection();
				return;
			} else {
				return;
			}
		}
		try {
			if (isSetup) {
				String payload = "kjghuig";
				// The cast requires context to be an Activity; the outcome arrives in
				// purchaseProductFinishedListener.
				iabHelper.launchPurchaseFlow((Activity) context, sku, RC_REQUEST, purchaseProductFinishedListener, payload);
			}
		} catch (Exception e) {
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// All three SKUs have their owned state refreshed before any details are sent, and the
			// listener's finish callback fires last, only on this success path.
			if (result != null && !result.isFailure() && inventory != null) {
				// Update the purchase state of each known product
				try {
					obtainPurchaseState(skuRemoveAds, inventory);
					obtainPurchaseState(skuPremiumVersion, inventory);
					obtainPurchaseState(skuPremiumVersionPromo, inventory);
				} catch (Exception e) {
				}

				// Return Sku details to the listener
				try {
					obtainSkuDetails(skuRemoveAds, inventory);
					obtainSkuDetails(skuPremiumVersion, inventory);
					obtainSkuDetails(skuPremiumVersionPromo, inventory);
				} catch (Exception e) {
				}

				if (listener != null) {
					listener.onFinishSynchronousConnection(result.isSuccess());
				}

			} else {
				if (debug) {
					Log.d(TAG, "query inventory failed" + result.getMessage());
				}
			}
		}
	};

	// Inform listener about product purchase state
	private void obtainPurchaseState(String SKU, Inventory inventory) {
		if (SKU != null && !SKU.isEmpty() && inventory != null) {
			Purchase purchase = inventory.getPurchase(SKU);
			// Only purchase state 0 counts as owned, and an SKU with no purchase in the inventory
			// reports false; for example, an unbought ad-removal SKU sets the ad-blocked flag to
			// false.
			onPurchaseStateChange(SKU, (purchase != null) && (purchase.getPurchaseState() == 0));

		}
	}

	// Inform listener about product details
	private void obtainSkuDetails(String SKU, Inventory inventory) {
		if (SKU != null && !SKU.isEmpty() && inventory != null) {
			SkuDetails sku = inventory.getSkuDetails(SKU);
			if (sku != null) {
				if (listener != null) {
					listener.onObtainedSkuDetails(sku);
				}
			}
		}
	}

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener purchaseProductFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// Failures and results without a purchase end here with no notification, so the
			// listener hears only of results that carry a purchase.
			if (result == null || result.isFailure()) {
				// Handle error
				return;
			} else if (purchase == null) {
				// Handle error
				return;
			}
			onPurchaseStateChange(purchase.getSku(), purchase.getPurchaseState() == 0);
		}

	};

	public BillingHelper(Context context, BillingConfig config) {
		this(context, config, null);
	}

	public BillingHelper(Context context, BillingConfig config, BillingListener listener) {
		super();
		this.context = context;
		this.skuRemoveAds = config.getAdBlockSKU();
		this.skuPremiumVersion = config.getPremiumVersionSKU();
		this.skuPremiumVersionPromo = config.getPremiumVersionPromoSKU();
		this.publicKey = config.getPublicKey();
		this.listener = listener;
		Log.d("AppLibBilling", "skuPremiumVersion: " + skuPremiumVersion);
		// Runs the Play services check at once, so billing_supported is known before bindService
		// is called.
		isBillingSupported();
		if (!billing_supported && debug) {
			Log.d(TAG, "Billing not supported!");
		}
	}

	private void onPurchaseStateChange(String SKU, boolean isPurchased) {
		if (SKU != null && !SKU.isEmpty()) {
			if (context != null) {
				// Matching goes in the order ad removal, premium, promo, so if two configured SKUs
				// are equal only the first flag is written; the listener is told about every
				// non-empty SKU, known or not.
				if (SKU.equals(skuRemoveAds)) {
					Settings.setAdBlocked(context, isPurchased);
				} else if (SKU.equals(skuPremiumVersion)) {
					Settings.setPremiumVersion(context, isPurchased);
				} else if (SKU.equals(skuPremiumVersionPromo)) {
					Settings.setPremiumVersionPromo(context, isPurchased);
				}
			}
			if (listener != null) {
				listener.onPurchaseStateChange(SKU, isPurchased);
			}
		}

	}

	/**
	 * Settings counter key passed to countingTrigger with the limit 3 before the update prompt is
	 * shown.
	 */
	public static String BILLING_NOT_SUPPORTED_TRIGGER = "billing_trigger";

	private void showBillingNotSupported() {
		// Only these three fixable statuses show the prompt; any other code does nothing, and
		// context must be an Activity.
		if (result_code == ConnectionResult.SERVICE_MISSING ||
			result_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
			result_code == ConnectionResult.SERVICE_DISABLED)
			Settings.updatePlay((Activity) context, true);

	}

	public boolean isBillingSupported() {
		if (context == null) {
			return false;
		} else {
			// Updates result_code and billing_supported on every call, so a later call can switch
			// support on or off.
			result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (result_code == ConnectionResult.SUCCESS) {
				billing_supported = true;
				return true;
			} else {
				if (result_code == ConnectionResult.SERVICE_MISSING ||
					result_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
					result_code == ConnectionResult.SERVICE_DISABLED) {
					// Unlike the purchase path, this prompt passes false and appears only when
					// countingTrigger allows it for this key.
					if (Settings.countingTrigger(context, BILLING_NOT_SUPPORTED_TRIGGER, 3))
						Settings.updatePlay((Activity) context, false);
				}
				billing_supported = false;
				return false;
			}
		}
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Launches AdBlock product purchase flow
	 */
	public void launchPurchaseFlowAdBlock() {
		launchPurchaseFlow(skuRemoveAds);
	}

	/**
	 * Launches PremiumVersion product purchase flow
	 */
	public void launchPurchaseFlowPremiumVersion() {
		launchPurchaseFlow(skuPremiumVersion);
	}

	/**
	 * Launches PremiumVersion promo product purchase flow
	 */
	public void launchPurchaseFlowPremiumPromoVersion() {
		launchPurchaseFlow(skuPremiumVersionPromo);
	}

	/**
	 * Performs disposal of IabHelper and sets it to null
	 */
	public void unbindService() {
		try {
			if (!billing_supported) {
				if (debug) {
					Log.d(TAG, "Billing not supported!");
				}
				return;
			}
			// Disposes only a helper whose setup finished, but always clears the reference, so a
			// later purchase launch asks the listener to reconnect.
			if (iabHelper != null && isSetup)
				iabHelper.dispose();
			iabHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void flagEndAsync() {
		if (iabHelper != null && isSetup)
			iabHelper.flagEndAsync();
	}

	/**
	 * Performs IAB connection initialisation
	 */
	public void bindService() {

		try {

			if (!billing_supported) {
				if (debug) {
					Log.d(TAG, "Billing not supported!");
				}
				return;
			}

			if (debug) {
				if (debug) {
					Log.d(TAG, "initGooglePlayBillingService()");
				}
			}
			// Each call builds a new helper; isSetup keeps its previous value until the
			// asynchronous setup callback sets it.
			iabHelper = new IabHelper(context, publicKey);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						if (debug) {
							Log.d(TAG, "Problem setting up In-app Billing: " + result);
						}
						isSetup = false;
					} else {
						isSetup = true;
						// The list is rebuilt on every successful setup and holds only non-empty
						// SKUs; with only the premium SKU configured it has one entry.
						additionalSkuList = new ArrayList<String>();
						if (skuRemoveAds != null && !skuRemoveAds.isEmpty()) {
							additionalSkuList.add(skuRemoveAds);
						}
						if (skuPremiumVersion != null && !skuPremiumVersion.isEmpty()) {
							additionalSkuList.add(skuPremiumVersion);
							Log.d("AppLibBilling", "Adding premium to sku list");
						}
						if (skuPremiumVersionPromo != null && !skuPremiumVersionPromo.isEmpty()) {
							additionalSkuList.add(skuPremiumVersionPromo);
							Log.d("AppLibBilling", "Adding premium to sku list");
						}
						try {
							// The true argument also requests product details, which
							// queryInventoryFinishedListener hands to obtainSkuDetails.
							iabHelper.queryInventoryAsync(true, additionalSkuList, queryInventoryFinishedListener);
						} catch (Exception e) {
							Log.d("AppLibBilling", "Query inventory failed: " + e.toString());
							if (debug) {
								Log.d(TAG, "Sth's null - query Inventory failed");
							}
						}
					}
				}
			});
		} catch (Exception e) {
			isSetup = false;
			e.printStackTrace();
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean out = false;
		try {
			// Returns false when no helper has finished setup, so the caller can handle the result
			// itself.
			if (iabHelper != null && isSetup) {
				out = iabHelper.handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Callbacks for purchase state, product details, a finished inventory sync, and a request to
	 * connect when no helper exists.
	 */
	public interface BillingListener {
		void onPurchaseStateChange(String sku, boolean isPurchased);

		void onObtainedSkuDetails(SkuDetails skuDetails);

		void onFinishSynchronousConnection(boolean isSuccessful);

		void onRequestSynchronousConnection();
	}
}
