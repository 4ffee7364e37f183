package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.SkiType;

import base.BaseDialogFragment;

/** Picks the activity type (ski, snowboard, cross-country) of an imported session, or of all of them. */
public class ActivityTypeDialog extends BaseDialogFragment {

    public interface ActivityTypeListener {
        void onActivityTypeSelected(SkiType type, boolean selectAll);
    }

    private SkiType type = SkiType.SKI;
    private ActivityTypeListener listener;

    public ActivityTypeDialog() {
    }

    public ActivityTypeDialog(SkiType type) {
        this.type = type;
    }

    public void setActivityTypeListener(ActivityTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // re-created by the system: the listener is gone and nothing would take the type
        if (listener == null) {
            dismiss();
            return new AlertDialog.Builder(getActivity(), R.style.AlertTheme).create();
        }
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_activity_type, null);
        final RadioGroup types = view.findViewById(R.id.activity_type_group);
        final int[] buttons = {R.id.activity_type_ski, R.id.activity_type_snowboard, R.id.activity_type_cross_country};
        types.check(buttons[type.ordinal()]);
        final CheckBox all = view.findViewById(R.id.activity_type_all);
        return new AlertDialog.Builder(getActivity(), R.style.AlertTheme)
                .setTitle(R.string.activity_type_title)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    int checked = types.getCheckedRadioButtonId();
                    SkiType picked = checked == R.id.activity_type_snowboard ? SkiType.SNOWBOARD
                            : checked == R.id.activity_type_cross_country ? SkiType.CROSS_COUNTRY : SkiType.SKI;
                    if (listener != null) {
                        listener.onActivityTypeSelected(picked, all.isChecked());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
