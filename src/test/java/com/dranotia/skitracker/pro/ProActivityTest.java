package com.dranotia.skitracker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.config.AppUtils;
import app.subscription.FeatureFlags;
import com.android.billingclient.api.StandInBilling;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SettingsPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {

    @Before
    public void setUp() {
        StandInBilling.reset();
        StandInBilling.addSubscriptionPlan("pro_subscription", "monthly", null, "P1M", 2_990_000L, "€2.99", "EUR");
        StandInBilling.addSubscriptionPlan("pro_subscription", "yearly", null, "P1Y", 19_990_000L, "€19.99", "EUR");
    }

    @After
    public void tearDown() {
        StandInBilling.reset();
    }

    private ProActivity open() {
        ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pro;
    }

    private void buyFromPlanSheet(ProActivity pro) {
        pro.findViewById(R.id.btnAction).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView yearly = sheet.findViewById(R.id.txtCard2Price);
        assertTrue(yearly.getText().toString().startsWith("€19.99"));
        sheet.findViewById(R.id.btnPlanAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plansAreListedAndBuyingEndsUnpaid() {
        ProActivity pro = open();
        assertEquals(View.VISIBLE, pro.findViewById(R.id.btnAction).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.progressBarContainer).getVisibility());

        buyFromPlanSheet(pro);
        assertEquals(FeatureFlags.Tier.FREE, FeatureFlags.getTier(pro));
        assertFalse(pro.isFinishing());
        assertFalse(FeatureFlags.canUse(pro, FeatureFlags.ProFeature.PRO_RECORDS));
    }

    @Test
    public void paidSubscriptionUnlocksPro() {
        ProActivity pro = open();
        StandInBilling.purchaseSucceeds = true;
        buyFromPlanSheet(pro);

        assertEquals(FeatureFlags.Tier.PRO, FeatureFlags.getTier(pro));
        assertTrue(FeatureFlags.canUse(pro, FeatureFlags.ProFeature.PRO_RECORDS));
        assertEquals(27, shadowOf(pro).getResultCode());
        assertTrue(pro.isFinishing());

        // the store still reports it on the next visit; once it is gone, so is pro
        open();
        assertEquals(FeatureFlags.Tier.PRO, FeatureFlags.getTier(pro));
        StandInBilling.owned.clear();
        open();
        assertEquals(FeatureFlags.Tier.FREE, FeatureFlags.getTier(pro));
    }

    @Test
    public void adFreePurchaseFromTheSideTabLicensesNoAdsOnly() {
        StandInBilling.addOneTimeProduct("adblock", 4_990_000L, "€4.99", "EUR");
        ProActivity pro = open();
        pro.findViewById(R.id.btnBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsPrefs.isLicensed(pro));

        StandInBilling.purchaseSucceeds = true;
        pro.findViewById(R.id.btnBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsPrefs.isLicensed(pro));
        assertTrue(AppUtils.isPremium(pro));
        assertEquals(FeatureFlags.Tier.NO_ADS, FeatureFlags.getTier(pro));
        // thanked, and the caller told (37); an owner who comes back is not thanked again
        assertEquals(pro.getString(R.string.msg_thanks_for_support), ShadowToast.getTextOfLatestToast());
        assertEquals(37, shadowOf(pro).getResultCode());
        ShadowToast.reset();
        open();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void buyRequestBroadcastBuysAdFreeAndAPaidUserIsToldSo() {
        StandInBilling.addOneTimeProduct("adblock", 4_990_000L, "€4.99", "EUR");
        StandInBilling.purchaseSucceeds = true;
        // the device is online
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ProActivity pro = open();
        assertTrue(AppUtils.isOnline(pro));
        pro.sendBroadcast(new android.content.Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK")
                .setPackage(pro.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsPrefs.isLicensed(pro));

        // a second request buys nothing more: the already-premium message
        int bought = StandInBilling.owned.size();
        pro.sendBroadcast(new android.content.Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK")
                .setPackage(pro.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bought, StandInBilling.owned.size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void storeWithoutPlansShowsTheError() {
        StandInBilling.reset();
        ProActivity pro = open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(View.GONE, pro.findViewById(R.id.btnAction).getVisibility());
        assertEquals(FeatureFlags.Tier.FREE, FeatureFlags.getTier(RuntimeEnvironment.getApplication()));
    }
}
