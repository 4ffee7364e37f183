/*
 * Shows a confirmation dialog before a history element is deleted. newInstance stores the element
 * and a listener directly in fields, and onCreateDialog then builds an AlertDialog whose message
 * depends on the element's type code. The Delete button passes the element to the listener through
 * onDelete. Cancel only dismisses the dialog.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.StatelessDialogFragment;
import android.support.v7.app.AlertDialog;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.FastRideDbModel;
import com.dranotia.skitracker.models.HistoryElementDay;
import com.dranotia.skitracker.models.HistoryElementMonth;
import com.dranotia.skitracker.models.SkiInfoDbModel;
import com.dranotia.skitracker.utils.UnitsFormatter;

import java.text.DateFormat;

public class DeleteHistoryElementDialog extends StatelessDialogFragment {

    private AbstractHistoryElement historyElement;
    private DeleteDialogListener deleteDialogListener;

    /**
     * The element and the listener are assigned straight to fields, so this factory must be used
     * before the dialog is shown: onCreateDialog calls getElementType on historyElement and needs
     * it to be non-null.
     */
    public static DeleteHistoryElementDialog newInstance(AbstractHistoryElement historyElement, DeleteDialogListener dialogListener) {
        DeleteHistoryElementDialog dialog = new DeleteHistoryElementDialog();
        dialog.setHistoryElement(historyElement);
        dialog.deleteDialogListener = dialogListener;
        return dialog;
    }

    public interface DeleteDialogListener
    {
        void onDelete(AbstractHistoryElement historyElement);
    }

    /**
     * Does nothing when either the listener or the element is null, so in that case a click on
     * Delete just closes the dialog.
     */
    public void onDelete(AbstractHistoryElement historyElement)
    {
        if(deleteDialogListener == null || historyElement == null)
            return;
        deleteDialogListener.onDelete(historyElement);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setHistoryElement(AbstractHistoryElement historyElement)
    {
        this.historyElement = historyElement;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // AlertDialog closes itself after a button click, so this handler does not call dismiss.
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDelete(historyElement);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        // Type codes are 0 month, 1 day, 2 session, -1 all data and 3 fast ride. Each branch casts
        // to its own model class, so a code that doesn't match the concrete class throws
        // ClassCastException. Any other code leaves the dialog with no message, only the two
        // buttons.
        switch (historyElement.getElementType())
        {
            case 0: // month
                HistoryElementMonth month = (HistoryElementMonth) historyElement;
                UnitsFormatter formatter = new UnitsFormatter(getContext());
                String formattedTitle = formatter.getFormattedMonthName(month.getStartTime());
                builder.setMessage(getString(R.string.delete_set_message, formattedTitle));
                break;
            case 1: // day
                HistoryElementDay day = (HistoryElementDay) historyElement;
                // A SHORT date in the default locale is used, so the day appears in the user's own
                // numeric date style.
                String formattedDate = DateFormat.getDateInstance(DateFormat.SHORT).format(day.getStartTime());
                builder.setMessage(getString(R.string.delete_set_message, formattedDate));
                break;
            case 2: // session
                SkiInfoDbModel session = (SkiInfoDbModel) historyElement;
                builder.setMessage(getString(R.string.delete_message, session.getSessionName()));
                break;
            case -1: // all data
                builder.setMessage(R.string.delete_all_message);
                break;
            case 3: // fast ride
                FastRideDbModel fr = (FastRideDbModel) historyElement;
                String nr = "" + fr.getOrdinalNumber();
                // DateFormat.format takes a Number as milliseconds since the epoch, so the date
                // shown is the session id read as a timestamp.
                String dayAt = DateFormat.getDateInstance(DateFormat.SHORT).format(((FastRideDbModel) historyElement).getSessionId());
                // The message template takes two arguments: the ride's ordinal number as text,
                // then the formatted date.
                builder.setMessage(getString(R.string.delete_fast_ride_message, nr, dayAt));
                break;
        }

        return builder.create();
    }
}
