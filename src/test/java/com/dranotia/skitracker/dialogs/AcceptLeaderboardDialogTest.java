package com.dranotia.skitracker.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AcceptLeaderboardDialogTest {

    @Test
    public void termsSayWhatIsSentAndAcceptingReachesTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.getPreferences(activity).edit().putBoolean("share_location_in_leaderboard", false).commit();
        final boolean[] accepted = {false};
        AcceptLeaderboardDialog dialog = new AcceptLeaderboardDialog();
        dialog.setListener(new AcceptLeaderboardDialog.AcceptDialogListener() {
            @Override
            public void onAccept() {
                accepted[0] = true;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "accept");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) dialog.getDialog();

        assertEquals(activity.getString(R.string.leaderboard_terms_short),
                ((TextView) shown.findViewById(R.id.dialog_info_tv)).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(accepted[0]);
    }
}
