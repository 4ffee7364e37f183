package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.elevation.TrackImporter;
import base.BaseDialogFragment;

import com.dranotia.skitracker.R;

/** Shows the state of a download-and-import (link import, database and track import). */
public class ProgressDialogFragment extends BaseDialogFragment {

    /** The screen that runs the import and shows this dialog. */
    public interface ProgressCallback {
    }

    private ProgressCallback callback;
    private TextView statusText;
    private ProgressBar progressBar;
    private TrackImporter.ImportStatus status = TrackImporter.ImportStatus.CONNECTING;

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_import_progress, null);
        statusText = view.findViewById(R.id.import_progress_status);
        progressBar = view.findViewById(R.id.import_progress_bar);
        showState();
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    public void updateState(TrackImporter.ImportStatus status) {
        this.status = status;
        showState();
    }

    private void showState() {
        if (statusText == null) return;
        int text;
        switch (status) {
            case DOWNLOADING:
                text = R.string.import_status_downloading;
                break;
            case DOWNLOAD_COMPLETE:
                text = R.string.import_status_download_complete;
                break;
            case IMPORTING:
                text = R.string.import_status_importing;
                break;
            case DONE:
                text = R.string.import_status_done;
                break;
            case CONNECTION_ERROR:
            case IMPORT_ERROR:
                text = R.string.import_status_error;
                break;
            default:
                text = R.string.import_status_connecting;
                break;
        }
        statusText.setText(text);
        progressBar.setVisibility(status == TrackImporter.ImportStatus.DONE ? View.INVISIBLE : View.VISIBLE);
    }
}
