package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;

import app.session.ActivityData;

/**
 * Renames an activity (the cut screen's name row): its own name, or its date and time. The caller adds the
 * positive button and reads the chosen name back with getActivityData().
 */
public class RenameDialog extends AlertDialog.Builder {

    private final ActivityData activityData;
    private final EditText nameInput;
    private final RadioGroup nameTypes;

    public RenameDialog(Context context, ActivityData activityData) {
        super(context);
        this.activityData = activityData;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        nameInput = view.findViewById(R.id.rename_my_name);
        nameTypes = view.findViewById(R.id.rename_name_type);
        nameInput.setText(activityData.getMyName());
        ((RadioButton) view.findViewById(R.id.rename_date_and_time)).setText(activityData.getDateName());
        nameTypes.check(activityData.getNameType() == ActivityData.NameType.DATE_AND_TIME
                ? R.id.rename_date_and_time : R.id.rename_my_name_choice);
        nameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) nameTypes.check(R.id.rename_my_name_choice);
        });
        setTitle(R.string.rename_activity);
        setView(view);
        setNegativeButton(R.string.cancel, null);
    }

    /** The activity with the name the dialog shows chosen. */
    public ActivityData getActivityData() {
        activityData.setMyName(nameInput.getText().toString());
        activityData.setNameType(nameTypes.getCheckedRadioButtonId() == R.id.rename_date_and_time
                ? ActivityData.NameType.DATE_AND_TIME : ActivityData.NameType.MY_NAME);
        return activityData;
    }
}
