package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dranotia.skitracker.R;

import java.util.ArrayList;

import base.BaseDialogFragment;

/** Tells the recording issues of a session (argument "issues": the session's issue codes). */
public class IssueReportDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Integer> issues = getArguments() != null ? getArguments().getIntegerArrayList("issues") : null;
        if (issues == null) {
            issues = new ArrayList<>();
        }
        return new AlertDialog.Builder(getActivity(), R.style.AlertTheme)
                .setTitle(R.string.issue_report_title)
                .setMessage(getString(R.string.issue_report_message, issues.size(), TextUtils.join(", ", issues)))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public void show(FragmentActivity activity) {
        if (activity != null) {
            show(activity.getSupportFragmentManager(), "IssueReportDialog");
        }
    }
}
