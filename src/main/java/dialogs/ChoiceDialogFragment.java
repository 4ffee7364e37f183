package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import base.BaseDialogFragment;

/** A titled single-choice list; tells its listener the index the user picked. */
public class ChoiceDialogFragment extends BaseDialogFragment {

    public interface ChoiceListener {
        void onChoice(int which);
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_SELECTED = "selected";

    private ChoiceListener listener;

    public static ChoiceDialogFragment newInstance(int titleRes, String[] items, int selected) {
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putStringArray(ARG_ITEMS, items);
        args.putInt(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt(ARG_TITLE))
                .setSingleChoiceItems(args.getStringArray(ARG_ITEMS), args.getInt(ARG_SELECTED), (dialog, which) -> {
                    if (listener != null) listener.onChoice(which);
                    dialog.dismiss();
                })
                .create();
    }
}
