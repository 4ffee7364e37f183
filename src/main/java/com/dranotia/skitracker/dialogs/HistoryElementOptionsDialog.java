/*
 * Shows a list of actions for one history element, with a title built from it. The options come
 * from a "normal" or an "extended" string array, chosen by element type and premium state. Tapping
 * the first row calls the listener's onDelete, tapping any other row calls onExport, and either
 * tap dismisses the dialog.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.StatelessDialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.FastRideDbModel;
import com.dranotia.skitracker.models.HistoryElementDay;
import com.dranotia.skitracker.models.HistoryElementMonth;
import com.dranotia.skitracker.models.SkiInfoDbModel;
import com.dranotia.skitracker.utils.Settings;
import com.dranotia.skitracker.utils.UnitsFormatter;

import java.text.DateFormat;

public class HistoryElementOptionsDialog extends StatelessDialogFragment {

    private AbstractHistoryElement historyElement;
    private HistoryItemOptionSelectedListener listener;

    /**
     * Element and listener go straight into fields, so the element must be non-null before
     * onCreateDialog runs.
     */
    public static HistoryElementOptionsDialog newInstance(AbstractHistoryElement historyElement, HistoryItemOptionSelectedListener listener) {
        HistoryElementOptionsDialog dialog = new HistoryElementOptionsDialog();
        dialog.setHistoryElement(historyElement);
        dialog.listener = listener;
        return dialog;
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public interface HistoryItemOptionSelectedListener
    {
        void onDelete(AbstractHistoryElement historyElement);
        void onExport(AbstractHistoryElement historyElement);
    }


    private void setHistoryElement(AbstractHistoryElement historyElement)
    {
        this.historyElement = historyElement;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] items;
        // Start time of a temporary premium period. The default 0 makes the elapsed time huge, so
        // with no stored value isExtended is false.
        long tempPremium = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("temporary_premium_start_time", 0);
        // temporary premium lasts one hour
        boolean isExtended = System.currentTimeMillis() - tempPremium < 3600000L;
        // Fast rides (type 3) always get the normal list. Other elements get the extended list in
        // the full version, or within an hour of the temporary start. For example, 30 minutes
        // elapsed is 1,800,000 < 3,600,000, so the extended list is used.
        if(3 != historyElement.getElementType() && (Settings.isFullVersion(getContext()) || isExtended)) {
            items = getResources().getStringArray(R.array.history_item_prefs_extended);
        }
        else {
            items = getResources().getStringArray(R.array.history_item_prefs_normal);
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_history_options, null, false);
        ListView listViewCompat = (ListView) v.findViewById(R.id.optionslist);
        // A ListView in a custom layout is used instead of builder.setItems, so row clicks are
        // handled by the listener below.
        listViewCompat.setAdapter(new ArrayAdapter<>(getContext(), R.layout.select_dialog_item_material, items));
        builder.setView(v);
        listViewCompat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(listener != null)
                {
                    // Only row 0 means delete and every other row means export, so both string
                    // arrays must keep delete first. The dialog is dismissed even when no listener
                    // is set.
                    if(position == 0)
                        listener.onDelete(historyElement);
                    else
                        listener.onExport(historyElement);
                }
                dismiss();
            }
        });
        StringBuilder titleBuilder = new StringBuilder();
        // Same type codes as the delete dialog. An unknown code leaves the title empty.
        switch (historyElement.getElementType())
        {
            case 0: // month
            {
                HistoryElementMonth month = (HistoryElementMonth) historyElement;
                UnitsFormatter formatter = new UnitsFormatter(getContext());
                String formattedTitle = formatter.getFormattedMonthName(month.getStartTime());
                titleBuilder.append(formattedTitle);
            }break;
            case 1: // day
            {
                HistoryElementDay day = (HistoryElementDay) historyElement;
                String formattedDate = DateFormat.getDateInstance(DateFormat.SHORT).format(day.getStartTime());
                titleBuilder.append(formattedDate);
            }break;
            case 2: // session
            {
                SkiInfoDbModel session = (SkiInfoDbModel) historyElement;
                titleBuilder.append(session.getSessionName());
            }break;
            case -1: // all data
            {
                titleBuilder.append(getString(R.string.option_dialog_all_data_title));
            }break;
            case 3: // fast ride
            {
                FastRideDbModel fr = (FastRideDbModel) historyElement;
                String nr = "" + fr.getOrdinalNumber();
                // The session id is formatted as milliseconds since the epoch to give the ride's
                // date.
                String dayAt = DateFormat.getDateInstance(DateFormat.SHORT).format(((FastRideDbModel) historyElement).getSessionId());
                titleBuilder.append(getString(R.string.option_dialog_fast_ride_title, nr, dayAt));
            }break;
        }
        // Titles longer than 39 characters are cut to 37 and given "...", 40 in all. For example,
        // a 45-character session name becomes 37 characters plus the ellipsis, while a
        // 39-character one stays unchanged.
        if(titleBuilder.length() > 39)
        {
            titleBuilder.setLength(37);
            titleBuilder.append("...");
        }
        builder.setTitle(titleBuilder.toString());
        return builder.create();
    }

}
