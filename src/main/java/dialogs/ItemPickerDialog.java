/*
 * Presents a themed list of ItemAdapter.Item rows in a dialog and hands the tapped item to an
 * OnItemSelectedListener. Callers set the items and the listener before the dialog is shown.
 * onCreateDialog passes the stored list to a new ItemAdapter, whose click callback notifies the
 * listener and then dismisses. The cancel button closes the dialog with no callback.
 */
package dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerDialog extends DialogFragment {
    public interface OnItemSelectedListener {
        void onSelected(ItemAdapter.Item item);
    }

    /**
     * The list starts empty, so the picker shows no rows if setItems is never called. Its elements
     * must be ItemAdapter.Item, because the adapter casts them.
     */
    private List items = new ArrayList();
    private OnItemSelectedListener listener;

    public static ItemPickerDialog newInstance() {
        return new ItemPickerDialog();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        // Read only in onCreateDialog, so a call after the dialog is built doesn't change the rows
        // shown.
        this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        ColorTheme theme = ColorTheme.fromIndex(sp.getInt("theme", 0));
        int style = R.style.AlertTheme;
        if (theme == ColorTheme.BLACK) {
            style = R.style.AlertTheme_Black;
        } else if (theme == ColorTheme.GOLD) {
            style = R.style.AlertTheme_Gold;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), style);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_item_picker, null);

        if (theme == ColorTheme.BLACK) {
            int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
            TextView title = view.findViewById(R.id.item_picker_title);
            title.setTextColor(whiteColor);
        }

        RecyclerView recycler = view.findViewById(R.id.item_picker_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping any row notifies the listener if one is set, then dismisses in every case.
        ItemAdapter adapter = new ItemAdapter(item -> {
            if (listener != null) {
                listener.onSelected(item);
            }
            dismiss();
        });
        // The adapter holds the color and applies it on each bind, so setting it before setItems
        // still colours every row.
        if (theme == ColorTheme.BLACK) {
            int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
            adapter.setTextColor(whiteColor);
        }
        recycler.setAdapter(adapter);
        // The list is handed over by reference, so the adapter sees whatever the caller put in it.
        adapter.setItems(items);

        builder.setView(view)
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
