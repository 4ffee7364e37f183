package com.dranotia.skitracker.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BetaDialogTest {

    private AlertDialog show(AppCompatActivity activity, BetaDialog dialog) {
        dialog.show(activity.getSupportFragmentManager(), "beta");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void betaNoticeRemembersDontShowAgainAndReportsItsDismissal() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final boolean[] dismissed = {false};
        BetaDialog dialog = new BetaDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissed[0] = true;
            }
        });
        AlertDialog shown = show(activity, dialog);

        assertEquals(Html.fromHtml(activity.getString(R.string.application_is_in_beta_version_desc)).toString(),
                ((TextView) shown.findViewById(R.id.application_beta_desc_tv)).getText().toString());
        ((CheckBox) shown.findViewById(R.id.application_beta_dont_show_again_cbx)).setChecked(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("dont_show_beta", false));

        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed[0]);
    }

    @Test
    public void afterTheFreePremiumPeriodTheNoticeThanksTheUser() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("free_premium_passed", true).commit();
        AlertDialog shown = show(activity, new BetaDialog());
        assertEquals(Html.fromHtml(activity.getString(R.string.application_is_in_beta_version_desc_after_30)).toString(),
                ((TextView) shown.findViewById(R.id.application_beta_desc_tv)).getText().toString());
    }
}
