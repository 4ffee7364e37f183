/*
 * Runs the settings screen of the tracker: initViews binds each row to a SharedPreferences key,
 * and each check box or single-choice dialog writes its key at once and refreshes its own label.
 * Some changes also report a result code to the calling screen through updateResultCode, which
 * keeps the lowest code seen so far. Theme colors, the keep-screen-on flag and battery-saver
 * dimming are applied in onResume and undone in onPause, and every user interaction restarts a
 * five second dim timer. Database export goes through a system create-document picker, while
 * database and track import go through content pickers whose files are first copied into the cache
 * and then parsed by background tasks. Picker imports show the plain loading dialog, whereas the
 * link import shows a status fragment that worker code updates through onImportStatus. Both import
 * paths end in a result dialog that can save, inspect or email a report about the files.
 */
package com.dranotia.skitracker.activities;

import com.dranotia.skitracker.R;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import adapters.OptionAdapter;
import app.base.BaseActivity;

import com.dranotia.skitracker.SkiApp;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.NotificationHelper;
import com.dranotia.skitracker.enums.UnitSystem;
import com.dranotia.skitracker.myskilife.stats.AchievementNotifier;
import com.dranotia.skitracker.myskilife.stats.VisitRecalculator;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.SuperscriptSpan;
import com.dranotia.skitracker.utils.TintUtils;
import com.dranotia.skitracker.utils.TrackImporter;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.dranotia.skitracker.utils.UriFileUtils;
import com.dranotia.skitracker.views.NonScrollableListView;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import common.ValuePair;
import app.config.AppUtils;
import dialogs.CountdownDialog;
import dialogs.MessageDialogFragment;
import dialogs.ProgressDialogFragment;
import dialogs.ValueInputDialog;
import listeners.CountdownListener2;
import app.subscription.FeatureFlags;
import app.session.ImportResult;
import app.session.RoutePoint;
import app.session.SessionDraft;
import storage.SkiDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SettingsActivity extends BaseActivity implements CountdownListener2, app.elevation.TrackImporter.ImportStatusListener, ProgressDialogFragment.ProgressCallback {
    /**
     * Request codes for ActivityCompat.requestPermissions. onRequestPermissionsResult matches each
     * one and, on a grant, re-runs the action that asked for it: the external-storage export task,
     * the database picker or the track picker.
     */
    private final int storagePermissionRequest = 5234;
    private final int dbPermissionRequest = 5235;
    private final int gpxPermissionRequest = 5236;
    /**
     * Request codes for the database and track pickers started from showDatabasePicker and
     * showGpxPicker, matched in onActivityResult. The create-document export and the upgrade
     * screen use the literal codes 8978 and 7485 instead of fields.
     */
    private final int importDbRequest = 8974;
    private final int importGpxRequest = 8975;
    /**
     * Option lists for slope units and units. They are created in initViews and recolored by
     * applyThemeColors, so onResume depends on initViews having run in onCreate first.
     */
    private OptionAdapter unitsAdapter, slopeUnitsAdapter;
    private Toolbar toolbar;
    /**
     * Result code last passed to setResult. -1 marks that none has been set yet, and
     * updateResultCode only ever moves it to lower values.
     */
    private int pendingResultCode = -1;
    private TextView notificationTypeValueText, repetitionValueText, speedValueText, countdownValueText, locationModeValueText;
    private UnitFormatter unitFormatter;

    /**
     * Raised by setCheckedSilently while it changes a box from code. The GPS, location and
     * watermark listeners return early while it is set, so a sync from the preferences neither
     * writes the preference again nor opens the upgrade screen. Only those three listeners test
     * it, and setCheckedSilently is only called on those three boxes.
     */
    private boolean ignoreCheckChanges;
    private LinearLayout dataFieldsSection;
    /**
     * Plain loading spinner used by the picker-driven tasks and the export tasks; it is null
     * whenever it is not on screen. showProgressDialog creates it only when null, so repeated
     * calls show a single dialog, and dismissProgressDialog resets it.
     */
    private Dialog loadingDialog;
    private TextView altitudeLabel;
    private TextView maxSpeedLabel;
    private TextView locationLabel;
    private TextView gpsLabel;
    private TextView watermarkLabel;
    private CheckBox altitudeCheck;
    private CheckBox gpsCheck;
    private CheckBox locationCheck;
    private CheckBox watermarkCheck;
    private CheckBox maxSpeedCheck;
    /**
     * Handles of the tasks started by importDatabaseFile and importGpxFile from the link import.
     */
    private AsyncTask importDatabaseTask, importGpxTask;
    /**
     * Entries are added only when UriFileUtils.getFilePath returns a path. ImportSessionsTask
     * looks up failed cache paths here and falls back to the cache path itself when there is no
     * entry.
     */
    private final HashMap<String, String> pickedFileNames = new HashMap<>(); // cache copy -> the file the user picked
    private TextView themeValueText;
    private TextView languageLabel;
    private TextView languageValueText;
    private View languageRow;
    private View topPanel;
    private View contentPanel;
    private TextView mapTypeLabel;
    private TextView mapTypeValueText;
    private View mapTypeRow;
    private TextView mapStyleLabel;
    private TextView mapStyleValueText;
    private View mapStyleRow;
    private TextView fontSizeLabel;
    private TextView fontSizeValueText;
    private View fontSizeRow;
    private TextView notificationTimeValueText;
    private View notificationTimeRow;
    private View repetitionRow;
    private View speedRow;
    private View shareSettingsRow;
    private View fastRideCountdownRow;
    private View fastRideRow;
    /**
     * Taps on the hidden settings label. The online import row appears exactly when the count
     * reaches 5, and later taps leave it as it is.
     */
    private int hiddenTapCount = 0;
    /**
     * Mirrors the "battery_saver" preference. It is read in onResume, updated by the check box,
     * and gates the brightness work in onPause and onUserInteraction.
     */
    private boolean batterySaverActive;
    /**
     * Window brightness captured by saveBrightness just before a dim is scheduled, and put back by
     * restoreBrightness.
     */
    private float savedBrightness;
    /**
     * The single pending dim. It is null when no dim is scheduled, so cancelDimTimer and
     * startDimTimer can tell whether one is pending.
     */
    private Timer dimTimer;
    /**
     * Executor, job and handle for the link download. A new single-thread executor is created on
     * each click of the download button.
     */
    private ExecutorService executor;
    private Runnable importRunnable;
    private Future importFuture;
    /**
     * Status dialog for the link import, present between showStatusDialog and dismissStatusDialog.
     * ImportDatabaseTask, ImportGpxFilesTask, onImportStatus and onResume call updateState on it
     * without a null check, so they must only run while it is shown.
     */
    private ProgressDialogFragment progressFragment;
    /**
     * Checked in onResume: when true, the status dialog is marked done and dismissed there, and
     * the flag is cleared so this happens only once.
     */
    private boolean importDonePending = false;
    /**
     * Set after a language is picked. The slope units, units, fast ride and vertical mode
     * listeners then report code 8 instead of their own codes.
     */
    private boolean languageChanged = false;

    /**
     * Shared by the theme label, arrow and value, so a tap on any of the three opens the same
     * dialog.
     */
    private final View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showThemeDialog();
        }
    };

    /**
     * Attached to the whole language row, so a tap anywhere on it opens the language list.
     */
    private final View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLanguageDialog();
        }
    };

    /**
     * Attached to the map type row. The dialog's choice also decides whether the map style row is
     * visible.
     */
    private final View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMapTypeDialog();
        }
    };

    private final View.OnClickListener mapStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMapStyleDialog();
        }
    };

    /**
     * Attached to the notification time row; the chosen label is written by
     * onNotificationTimeSelected.
     */
    private final View.OnClickListener notificationTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showNotificationTimeDialog();
        }
    };

    private final View.OnClickListener fontSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFontSizeDialog();
        }
    };

    /**
     * setClickListenerRecursive attaches this to every view in the notification section, so it
     * dispatches on the tapped view's id. The label, value and row of each setting open the same
     * dialog, and taps on any other view in the section do nothing.
     */
    private final View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.settings_notification_type_label || id == R.id.settings_notification_type_value || id == R.id.settings_notification_type_row) {
                showNotificationTypeDialog();
            } else if (id == R.id.settings_notification_repetition_label || id == R.id.settings_notification_repetition_value || id == R.id.settings_notification_repetition_row) {
                showNotificationRepetitionDialog();
            } else if (id == R.id.settings_notification_speed_label || id == R.id.settings_notification_speed_value || id == R.id.settings_notification_speed_row) {
                showSpeedEntryDialog();
            }
        }
    };

    public SettingsActivity() {
        super();
    }

    /**
     * Imports a database file copied from the picker. Unlike ImportDatabaseTask, it shows the
     * plain loading dialog rather than the status fragment, so it runs without the link import's
     * dialog being present.
     */
    private class ImportSingleDatabaseTask extends AsyncTask<File, Void, SkiDatabase.ImportOutcome> {
        private String errorLog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the main thread, where runOnUiThread executes the
            // runnable immediately. The spinner is therefore up before doInBackground starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
        }

        @Override
        protected SkiDatabase.ImportOutcome doInBackground(File... params) {
            SkiDatabase database = SkiDatabase.getInstance(SettingsActivity.this);
            // Starts as CANT_ACCESS with no profile. This default is returned only when
            // importDatabase throws, which is also the only case that sets errorLog.
            SkiDatabase.ImportOutcome importStatus = new SkiDatabase.ImportOutcome(SkiDatabase.ImportStatus.CANT_ACCESS, null);
            try {
                importStatus = database.importDatabase(params[0]);
            } catch (Exception e) {
                // Builds the text of the emailed error report: the file path (or "null"), a fixed
                // permission placeholder, the exception message, the app name and version name,
                // the Android release and the device model, separated by dashed lines.
                errorLog = "Problem loading db file";
                errorLog += "\n--------------------------------------------------";
                errorLog += "\nFile: " + (params[0] == null ? "null" : params[0].getAbsolutePath());
                errorLog += "\nFile perm: " + "---";
                errorLog += "\nException: " + e.getMessage();

                // Starts from the version string resource and switches to the package manager's
                // versionName when that lookup succeeds. A failed lookup is ignored so that the
                // report is still built.
                String versionName = getString(R.string.app_version);
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e2) {
                }

                errorLog += "\n--------------------------------------------------";
                errorLog += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
                errorLog += "\nVersion: " + Build.VERSION.RELEASE;
                errorLog += "\nModel: " + Build.MODEL;
            }
            return importStatus;
        }

        @Override
        protected void onPostExecute(SkiDatabase.ImportOutcome importStatus) {
            super.onPostExecute(importStatus);
            Log.d("SkiTrackerImport", "Database file imported");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });

            // errorLog is non-null only after an exception, and the status is then still the
            // CANT_ACCESS default. In that case the report is passed on and the dialog offers to
            // email it; any other outcome passes null, and no email button is added.
            if (errorLog != null && importStatus.status == SkiDatabase.ImportStatus.CANT_ACCESS) {
                showDatabaseImportResult(importStatus.status, errorLog, importStatus.profile);
            } else {
                showDatabaseImportResult(importStatus.status, null, importStatus.profile);
            }
        }
    }

    /**
     * Imports a database file downloaded by the link import. It reports IMPORTING and DONE to
     * progressFragment, so it relies on showStatusDialog having created that fragment before the
     * download started.
     */
    private class ImportDatabaseTask extends AsyncTask<File, Void, SkiDatabase.ImportOutcome> {
        private String errorLog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // First state shown for this import in the status dialog.
                    progressFragment.updateState(app.elevation.TrackImporter.ImportStatus.IMPORTING);
                }
            });
        }

        @Override
        protected SkiDatabase.ImportOutcome doInBackground(File... params) {
            SkiDatabase database = SkiDatabase.getInstance(SettingsActivity.this);
            SkiDatabase.ImportOutcome importStatus = new SkiDatabase.ImportOutcome(SkiDatabase.ImportStatus.CANT_ACCESS, null);
            try {
                importStatus = database.importDatabase(params[0]);
            } catch (Exception e) {
                errorLog = "Problem loading db file";
                errorLog += "\n--------------------------------------------------";
                errorLog += "\nFile: " + (params[0] == null ? "null" : params[0].getAbsolutePath());
                errorLog += "\nFile perm: " + "---";
                errorLog += "\nException: " + e.getMessage();

                String versionName = getString(R.string.app_version);
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e2) {
                }

                errorLog += "\n--------------------------------------------------";
                errorLog += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
                errorLog += "\nVersion: " + Build.VERSION.RELEASE;
                errorLog += "\nModel: " + Build.MODEL;
            }
            return importStatus;
        }

        @Override
        protected void onPostExecute(SkiDatabase.ImportOutcome importStatus) {
            super.onPostExecute(importStatus);
            Log.d("SkiTrackerImport", "Database file imported");
            // Marks the status dialog done and closes it before the result dialog appears.
            // Dismissing a dialog fragment after the activity has saved its state throws
            // IllegalStateException; the exception is caught so the result dialog below is still
            // shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressFragment.updateState(app.elevation.TrackImporter.ImportStatus.DONE);
                        dismissStatusDialog();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

            if (errorLog != null && importStatus.status == SkiDatabase.ImportStatus.CANT_ACCESS) {
                showDatabaseImportResult(importStatus.status, errorLog, importStatus.profile);
            } else {
                showDatabaseImportResult(importStatus.status, null, importStatus.profile);
            }
        }
    }

    /**
     * Writes a copy of the database to a folder on external storage and then offers to share it.
     * It is started from onRequestPermissionsResult once the storage permission is granted.
     */
    private class ExportDatabaseTask extends AsyncTask<Void, Void, String> {
        private String exportedPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            Date date = new Date();

            String dbDir = Environment.getExternalStorageDirectory() + "/" + getString(R.string.export_folder);
            // The name uses the locale's short date with slashes turned into dots, followed by
            // hour and minute without zero padding. A time of 9:05 therefore adds "_9_5" before
            // ".db".
            String dbFileName = dbDir + "/ski_tracker_db_" + dateFormat.format(date).replace("/", ".") + "_" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "_" + Calendar.getInstance().get(Calendar.MINUTE) + ".db";
            try {
                File folder = new File(dbDir);
                // mkdir creates only the last folder level. An exception from the copy is logged,
                // and the path built above is returned in either case.
                if (!folder.exists()) {
                    folder.mkdir();
                }
                SkiDatabase.getInstance(SettingsActivity.this).copyDatabaseTo(dbFileName, SettingsActivity.this);
            } catch (Exception e) {
                Log.d("SkiTrackerDatabase", "Database export exception: " + e.toString());
                e.printStackTrace();
            }
            return dbFileName;
        }

        @Override
        protected void onPostExecute(String dbFileName) {
            super.onPostExecute(dbFileName);
            dismissProgressDialog();
            exportedPath = dbFileName;

            // The task can finish after the user has left the screen. A dialog cannot be built on
            // a finishing activity, so nothing is shown then.
            if (!isFinishing()) {
                ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getInt("theme", 0));
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, getDialogTheme());
                builder.setMessage(getString(R.string.db_export_done_path, exportedPath));
                // Yes hands the written file to shareFile, which exposes it through the
                // FileProvider.
                builder.setPositiveButton(R.string.yes, (dialog, which) -> shareFile(new File(exportedPath)));
                builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        }
    }

    /**
     * Sorts the imported sessions in place by ascending session id; for example, ids 7, 3, 5
     * become 3, 5, 7. The comparator uses explicit branches instead of subtraction, so large ids
     * cannot overflow the int result. The same list object is then handed to
     * ImportSessionActivity.
     */
    private void sortSessions(List<ImportResult> importedSessions) {
        Collections.sort(importedSessions, new Comparator<ImportResult>() {
            @Override
            public int compare(ImportResult session1, ImportResult session2) {
                return ((session1.session.getSessionId() > session2.session.getSessionId()) ? 1 : ((session1.session.getSessionId() == session2.session.getSessionId()) ? 0 : -1));
            }
        });
    }

    /**
     * Saves the sessions the user chose to import and then shows how many were saved.
     * segmentGroups comes from the track importer and is stored alongside the sessions.
     */
    private class SaveSessionsTask extends AsyncTask<ImportResult, Void, SkiDatabase.ImportStatus> {
        private int savedCount = 0;
        private final List segmentGroups;

        public SaveSessionsTask(List segmentGroups) {
            super();
            this.segmentGroups = segmentGroups;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected SkiDatabase.ImportStatus doInBackground(ImportResult... sessions) {
            SkiDatabase database = SkiDatabase.getInstance(SettingsActivity.this);
            // Null entries are skipped and not counted. savedCount is therefore the number of
            // non-null sessions handed to the database, each of which is followed by all of its
            // route points.
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i] != null) {
                    savedCount++;
                    // Each session row is inserted before its points, and the points follow in
                    // list order.
                    database.insertSkiSession(sessions[i].session);
                    for (int j = 0; j < sessions[i].points.size(); j++) {
                        database.insertRoutePoint((RoutePoint) sessions[i].points.get(j));
                    }
                }
            }
            // Segment groups are stored whether or not any session was saved.
            TrackImporter.saveSegmentGroups(SettingsActivity.this, segmentGroups);
            // Visit statistics are recalculated only after every session and point has been
            // inserted, one session id at a time. Achievement notifications are then raised once
            // for the whole batch.
            if (savedCount > 0) {
                for (ImportResult session : sessions) {
                    if (session != null) {
                        VisitRecalculator.recalculateSession(SettingsActivity.this, session.session.getSessionId());
                    }
                }
                AchievementNotifier.showAchievementNotifications(SettingsActivity.this);
            }
            // Returns EMPTY only for an empty argument array. onPostExecute ignores this value and
            // builds its message from savedCount instead.
            if (sessions.length <= 0) {
                return SkiDatabase.ImportStatus.EMPTY;
            } else {
                return SkiDatabase.ImportStatus.SUCCESS;
            }
        }

        @Override
        protected void onPostExecute(SkiDatabase.ImportStatus importStatus) {
            super.onPostExecute(importStatus);
            dismissProgressDialog();
            showSaveResultDialog(savedCount);
        }
    }

    /**
     * Picks the message from the count: 0 gives the no-sessions text, 1 the singular text, and 4,
     * for example, the plural text filled with "4". The dialog cannot be cancelled, so OK is the
     * only way out, and it finishes the activity.
     */
    private void showSaveResultDialog(int savedCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        String message = savedCount > 0
                ? (savedCount == 1
                    ? getString(R.string.import_saved_one)
                    : getString(R.string.import_saved_many, "" + savedCount))
                : getString(R.string.no_sessions_imported);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> finish());
        builder.create().show();
    }

    /**
     * Parses track files downloaded by the link import and reports IMPORTING and DONE to
     * progressFragment, which must already be shown. The result is SUCCESS when at least one
     * session was read, EMPTY when none was read and the importer reports no failure list, and
     * FILE_CORRUPTED otherwise, even if that list is empty.
     */
    private class ImportGpxFilesTask extends AsyncTask<File, Void, ImportSessionActivity.ImportResult> {
        private String message;
        private List failedFiles;
        private List sessions;
        private List segmentGroups;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressFragment.updateState(app.elevation.TrackImporter.ImportStatus.IMPORTING);
                }
            });
        }

        @Override
        protected ImportSessionActivity.ImportResult doInBackground(File... params) {
            ImportSessionActivity.ImportResult result;
            failedFiles = new ArrayList();
            TrackImporter trackImporter = new TrackImporter(SettingsActivity.this, Arrays.asList(params));
            sessions = trackImporter.importFiles();
            if (sessions != null && sessions.size() >= 1) {
                result = ImportSessionActivity.ImportResult.SUCCESS;
            } else {
                ArrayList failedSessions = trackImporter.getFailedImports();
                if (failedSessions == null) {
                    result = ImportSessionActivity.ImportResult.EMPTY;
                } else {
                    result = ImportSessionActivity.ImportResult.FILE_CORRUPTED;
                    message = "Problem importing files";
                    // Each failure is a ValuePair of a file path and a list of ImportError values.
                    // A file with a bad latitude and a bad time adds its path and the line
                    // "Corrupted fields: Latitude Time "; errors other than the four checked add
                    // nothing.
                    for (Object item : failedSessions) {
                        ValuePair failure = (ValuePair) item;
                        // The raw path is stored here; downloaded files have no entry in
                        // pickedFileNames to map back to.
                        failedFiles.add((String) failure.first);
                        message += "\n--------------------------------------------------";
                        message += "\nFile: " + (String) failure.first;
                        message += "\nCorrupted fields: ";
                        Object errors = failure.second;
                        if (errors != null) {
                            for (ImportResult.ImportError error : (ArrayList<ImportResult.ImportError>) errors) {
                                if (error == ImportResult.ImportError.INVALID_ALTITUDE) {
                                    message += "Altitude ";
                                } else if (error == ImportResult.ImportError.INVALID_LATITUDE) {
                                    message += "Latitude ";
                                } else if (error == ImportResult.ImportError.INVALID_LONGITUDE) {
                                    message += "Longitude ";
                                } else if (error == ImportResult.ImportError.INVALID_TIME) {
                                    message += "Time ";
                                }
                            }
                        }
                    }
                    String versionName = "";
                    try {
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (Exception e) {
                    }
                    message += "\n--------------------------------------------------";
                    message += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
                    message += "\nVersion: " + Build.VERSION.RELEASE;
                    message += "\nModel: " + Build.MODEL;
                }
            }
            // Segment groups are read in every outcome and passed on to the result dialog for a
            // later save.
            segmentGroups = trackImporter.getSegmentGroups();
            return result;
        }

        @Override
        protected void onPostExecute(ImportSessionActivity.ImportResult result) {
            super.onPostExecute(result);
            Log.d("SkiTrackerImport", "Database file imported");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressFragment.updateState(app.elevation.TrackImporter.ImportStatus.DONE);
                    dismissStatusDialog();
                }
            });
            // message stays null unless files were corrupted, and showImportResult only uses it in
            // that case.
            showImportResult(result, message, sessions, segmentGroups, failedFiles);
        }
    }

    /**
     * Parses track files copied from the picker. It shows the plain loading dialog, records each
     * file's permission bits for the error report, and then runs the same importer as
     * ImportGpxFilesTask. Names of failed files are mapped back to the names the user picked.
     */
    private class ImportSessionsTask extends AsyncTask<File, Void, ImportSessionActivity.ImportResult> {
        private String message;
        private List failedFiles;
        private List sessions;
        private List segmentGroups;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ImportSessionActivity.ImportResult doInBackground(File... params) {
            File[] fileArray = new File[params.length];
            failedFiles = new ArrayList();
            ImportSessionActivity.ImportResult result = ImportSessionActivity.ImportResult.CANT_ACCESS;
            // doInBackground runs on a worker thread, so the spinner is posted to the main thread
            // here; this task's onPreExecute does nothing of its own.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
            String fileRights = "---";
            // With no files, the loop never runs, result keeps its CANT_ACCESS default and no
            // parsing is attempted.
            for (int i = 0; i < params.length; i++) {
                try {
                    // Permission bits as three two-character parts; a file that is readable and
                    // writable but not executable gives "-r-w--". A null entry throws here, which
                    // is written into message and ends the loop.
                    fileRights = (params[i].canRead() ? "-r" : "--") + (params[i].canWrite() ? "-w" : "--") + (params[i].canExecute() ? "-x" : "--");
                    fileArray[i] = params[i];
                    result = ImportSessionActivity.ImportResult.SUCCESS;
                } catch (Exception e) {
                    message = "Problem loading db file";
                    message += "\n--------------------------------------------------";
                    message += "\nFile: " + (params[i] == null ? "null" : params[i].getAbsolutePath());
                    message += "\nFile perm: " + fileRights;
                    message += "\nException: " + e.getMessage();

                    String versionName = "";
                    try {
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (Exception e2) {
                    }

                    message += "\n--------------------------------------------------";
                    message += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
                    message += "\nVersion: " + Build.VERSION.RELEASE;
                    message += "\nModel: " + Build.MODEL;
                    break;
                }
            }
            // Parsing runs only when the loop left SUCCESS, and its outcome then replaces result.
            if (result == ImportSessionActivity.ImportResult.SUCCESS) {
                ImportSessionActivity.ImportResult importResult = ImportSessionActivity.ImportResult.SUCCESS;
                TrackImporter trackImporter = new TrackImporter(SettingsActivity.this, Arrays.asList(fileArray));
                sessions = trackImporter.importFiles();
                if (sessions == null || sessions.size() < 1) {
                    ArrayList failedSessions = trackImporter.getFailedImports();
                    if (failedSessions == null) {
                        importResult = ImportSessionActivity.ImportResult.EMPTY;
                    } else {
                        importResult = ImportSessionActivity.ImportResult.FILE_CORRUPTED;
                        message = "Problem importing files";
                        for (Object item : failedSessions) {
                            ValuePair failure = (ValuePair) item;
                            // Reports the name the user picked when the cache copy has an entry in
                            // pickedFileNames, and the cache path itself otherwise.
                            failedFiles.add(pickedFileNames.getOrDefault((String) failure.first, (String) failure.first));
                            message += "\n--------------------------------------------------";
                            message += "\nFile: " + (String) failure.first;
                            message += "\nCorrupted fields: ";
                            Object errors = failure.second;
                            if (errors != null) {
                                for (ImportResult.ImportError error : (ArrayList<ImportResult.ImportError>) errors) {
                                    if (error == ImportResult.ImportError.INVALID_ALTITUDE) {
                                        message += "Altitude ";
                                    } else if (error == ImportResult.ImportError.INVALID_LATITUDE) {
                                        message += "Latitude ";
                                    } else if (error == ImportResult.ImportError.INVALID_LONGITUDE) {
                                        message += "Longitude ";
                                    } else if (error == ImportResult.ImportError.INVALID_TIME) {
                                        message += "Time ";
                                    }
                                }
                            }
                        }
                        String versionName = "";
                        try {
                            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (Exception e3) {
                        }
                        message += "\n--------------------------------------------------";
                        message += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
                        message += "\nVersion: " + Build.VERSION.RELEASE;
                        message += "\nModel: " + Build.MODEL;
                    }
                }
                result = importResult;
                // Segment groups are collected only when parsing ran; otherwise they stay null.
                segmentGroups = trackImporter.getSegmentGroups();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ImportSessionActivity.ImportResult result) {
            super.onPostExecute(result);
            Log.d("SkiTrackerImport", "Database file imported");
            // The spinner is removed before the result dialog so the two never overlap.
            dismissProgressDialog();
            showImportResult(result, message, sessions, segmentGroups, failedFiles);
        }
    }

    /**
     * Recolors the toolbar's navigation icon. findNavigationButton returns the first ImageButton
     * child, and when there is none, nothing changes.
     */
    private void tintToolbarIcon(int colorRes) {
        ImageView navButtonView = findNavigationButton(this.toolbar);
        if (navButtonView != null) {
            navButtonView.setColorFilter(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Offered after a database import that returned a profile draft, once the result dialog is
     * dismissed. Yes saves the draft on a new single-thread executor, which keeps the database
     * write off the main thread; no confirmation is shown afterwards.
     */
    private void showRestoreDialog(final SessionDraft draft) {
        new AlertDialog.Builder(this, getDialogTheme())
                .setTitle(R.string.restore_profile)
                .setMessage(R.string.restore_profile_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                SkiDatabase.getInstance(SettingsActivity.this).saveProfile(draft);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Scans the toolbar's direct children in order and returns the first ImageButton, or null when
     * there is none. With children TextView then ImageButton, it returns the child at index 1.
     */
    private ImageButton findNavigationButton(Toolbar toolbar) {
        ImageButton imageButton;
        int i = 0;
        while (true) {
            if (i >= toolbar.getChildCount()) {
                imageButton = null;
                break;
            } else if (toolbar.getChildAt(i) instanceof ImageButton) {
                imageButton = (ImageButton) toolbar.getChildAt(i);
                break;
            } else {
                i++;
            }
        }
        return imageButton;
    }

    /**
     * Maps the stored theme index through ColorTheme.fromIndex to a dialog style. BLACK and GOLD
     * have their own styles, and every other theme uses the light style.
     */
    private int getDialogTheme() {
        ColorTheme theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        return theme == ColorTheme.BLACK ? R.style.SettingsDialogBlack : theme == ColorTheme.GOLD ? R.style.SettingsDialogGold : R.style.SettingsDialogLight;
    }

    /**
     * Shows the message in a MessageDialogFragment with its info flags set. Any exception while
     * showing, such as after the activity has saved its state, is printed and the dialog is
     * skipped.
     */
    private void showInfoDialog(String message) {
        try {
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putBoolean("is_gps_info", true);
            args.putBoolean("permission", true);
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "InfoDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a pending dim and clears the field so startDimTimer can schedule a new one. It does
     * nothing when no timer exists.
     */
    public void cancelDimTimer() {
        if (dimTimer != null) {
            dimTimer.cancel();
            dimTimer = null;
        }
    }

    /**
     * Stores the window's current brightness override. A negative value means there is no
     * override, so restoring it hands brightness back to the system setting.
     */
    private void saveBrightness() {
        savedBrightness = getWindow().getAttributes().screenBrightness;
    }

    private void restoreBrightness() {
        setScreenBrightness(savedBrightness);
    }

    /**
     * Called from the Timer thread as well as from the main thread. Window attributes must be
     * changed on the main thread, so the update is posted there; when already on the main thread,
     * it runs immediately.
     */
    public void setScreenBrightness(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = brightness;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * Shares a file through the app's FileProvider authority, with read and write grants for the
     * receiving app. getUriForFile throws IllegalArgumentException when the file lies outside the
     * provider's configured paths.
     */
    private void shareFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.dranotia.skitracker.skiprovider", file));
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    /**
     * Same as shareFile, for a content URI that already exists.
     */
    private void shareUri(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    /**
     * Opens the system create-document screen with a suggested name built from the short date,
     * with slashes turned into underscores, and a zero-padded time, so 9:05 gives "_09_05.db". The
     * chosen location comes back to onActivityResult under code 8978, where the export is written.
     */
    public void launchCreateDocument() {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        Date date = new Date();

        String hours;
        String minutes;

        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9) {
            hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
        } else {
            hours = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }

        if (Calendar.getInstance().get(Calendar.MINUTE) > 9) {
            minutes = Calendar.getInstance().get(Calendar.MINUTE) + "";
        } else {
            minutes = "0" + Calendar.getInstance().get(Calendar.MINUTE);
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // Only offer locations that can be opened as a file
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "ski_tracker_db_" + dateFormat.format(date).replace("/", "_") + "_" + hours + "_" + minutes + ".db");
        startActivityForResult(intent, 8978);
    }

    /**
     * Saves the current brightness, replaces any pending timer, and dims the window to 0.05 after
     * 5000 ms. onUserInteraction restores the brightness and calls this again, so each touch
     * pushes the dim back by five seconds.
     */
    public void startDimTimer() {
        saveBrightness();
        cancelDimTimer();
        if (dimTimer == null) {
            dimTimer = new Timer();
            dimTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; setScreenBrightness posts the change to the
                    // main thread.
                    setScreenBrightness(0.05f);
                }
            }, 5000);
        }
    }

    /**
     * Handles four kinds of result by request code. The codes differ, so at most one branch runs
     * per call, and each import or export branch also requires RESULT_OK and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Export: the database is streamed into the document the user created, on a background
        // executor because this is file I/O. Any exception is printed and no dialog appears; on
        // success, a dialog offers to share a copy.
        if (requestCode == 8978 && resultCode == RESULT_OK && resultData != null) {
            // Outgoing: save database
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream output = getContentResolver().openOutputStream(resultData.getData());
                        SkiDatabase.getInstance(SettingsActivity.this).exportDatabase(output);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same theme-to-dialog-style mapping as getDialogTheme.
                                ColorTheme theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getInt("theme", 0));
                                int dialogTheme;
                                if (theme == ColorTheme.BLACK)
                                    dialogTheme = R.style.SettingsDialogBlack;
                                else if (theme == ColorTheme.GOLD)
                                    dialogTheme = R.style.SettingsDialogGold;
                                else
                                    dialogTheme = R.style.SettingsDialogLight;
                                // Yes copies the on-disk database file into the cache "images"
                                // folder under a dated name and shares that copy through the
                                // FileProvider. No just closes the dialog.
                                new AlertDialog.Builder(SettingsActivity.this, dialogTheme)
                                        .setMessage(getString(R.string.db_export_done))
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                                                Date date = new Date();

                                                String hours;
                                                String minutes;

                                                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9) {
                                                    hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
                                                } else {
                                                    hours = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                                }
                                                if (Calendar.getInstance().get(Calendar.MINUTE) > 9) {
                                                    minutes = Calendar.getInstance().get(Calendar.MINUTE) + "";
                                                } else {
                                                    minutes = "0" + Calendar.getInstance().get(Calendar.MINUTE);
                                                }

                                                // Both the slashes and the dots of the date become
                                                // underscores, so any short date format yields a
                                                // single file name segment.
                                                String dbFileName = "ski_tracker_db_" + dateFormat.format(date).replace("/", "_").replace(".", "_") + "_" + hours + "_" + minutes + ".db";

                                                String dbPath = getDatabasePath("skitracker_store").getPath();

                                                File imagesFolder = new File(getCacheDir(), "images");
                                                // A failed mkdirs is only logged. Opening the output
                                                // file then throws and is caught below, so nothing
                                                // is shared.
                                                if (!imagesFolder.exists() && !imagesFolder.mkdirs()) {
                                                    Log.d("Applib BaseActivity ", "Error while creating folder");
                                                }
                                                File file = new File(dbPath);

                                                try {
                                                    FileInputStream in = new FileInputStream(file);
                                                    File outFile = new File(imagesFolder, dbFileName);
                                                    FileOutputStream out = new FileOutputStream(outFile, false);

                                                    // Copies in 1024-byte chunks until read reports the
                                                    // end of the file.
                                                    byte[] buf = new byte[1024];
                                                    int len;
                                                    while ((len = in.read(buf)) > 0) {
                                                        out.write(buf, 0, len);
                                                    }
                                                    in.close();
                                                    out.close();

                                                    Uri contentUri = FileProvider.getUriForFile(SettingsActivity.this, "com.dranotia.skitracker.skiprovider", outFile);
                                                    shareUri(contentUri);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Database import: the picked content is first copied to a cache file so the database code
        // can open it as a File. If the copy throws, filePath keeps the URI's path component; when
        // that is null too, the can't-access dialog is shown.
        if (requestCode == importDbRequest && resultCode == RESULT_OK && resultData != null) {
            // Incoming: retrieve database
            Uri uri;
            if ((uri = resultData.getData()) != null) {
                String filePath = uri.getPath();
                try {
                    filePath = UriFileUtils.copyToCacheFile(SettingsActivity.this, tempFileName(".db"), getContentResolver().openInputStream(uri)).getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (filePath != null) {
                    new ImportSingleDatabaseTask().execute(new File(filePath));
                } else
                    runOnUiThread(() -> showCantAccessNullPath());
            } else
                runOnUiThread(() -> showCantAccessNoData());
        }
        // Track import: a multi-select picker returns its files as ClipData, and a single pick
        // returns one URI in getData. Clip data is checked first because it holds every selected
        // file.
        if (requestCode == importGpxRequest && resultCode == RESULT_OK && resultData != null) {
            // Incoming: retrieve track files
            if (resultData.getClipData() != null) {
                importGpxFiles(resultData);
            } else if (resultData.getData() != null) {
                importGpxUri(resultData.getData());
            }
        }
        // Return from the upgrade screen opened by the locked check boxes. On either of these two
        // result codes, the pro-dependent labels and boxes are refreshed.
        if (requestCode == 7485 && (resultCode == 17 || resultCode == 27)) {
            updateCheckStates();
        }
    }

    /**
     * Copies one picked track into the cache, keeping the picked file's extension, and imports the
     * copy with ImportSessionsTask.
     */
    private void importGpxUri(Uri uri) {
        String filePath = "";
        try {
            filePath = UriFileUtils.getFilePath(SettingsActivity.this, uri);

            String postfix = "gpx";
            if (filePath != null) {
                // The extension is taken only when the last dot comes after the last slash or
                // backslash. "/x/run.tcx" gives "tcx", while "/a.b/run" has its dot at 2 and its
                // slash at 4, so it keeps the "gpx" default.
                int i = filePath.lastIndexOf('.');
                if (i > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
                    postfix = filePath.substring(i + 1);
                }
            }
            File copy = UriFileUtils.copyToCacheFile(SettingsActivity.this, tempFileName("." + postfix), getContentResolver().openInputStream(uri));
            // Records which user file the cache copy came from, so a failure report can name it.
            if (filePath != null) pickedFileNames.put(copy.getAbsolutePath(), filePath);
            new ImportSessionsTask().execute(copy);

        } catch (Exception e) {
            String errorLog = "Problem loading db file";
            errorLog += "\n--------------------------------------------------";
            errorLog += "\nFile: " + filePath;
            errorLog += "\nFile real: " + uri.getPath();
            errorLog += "\nException: " + e.getMessage();

            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e2) {
            }

            errorLog += "\n--------------------------------------------------";
            errorLog += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
            errorLog += "\nVersion: " + Build.VERSION.RELEASE;
            errorLog += "\nModel: " + Build.MODEL;

            e.printStackTrace();
        }
    }

    /**
     * Builds a cache file name from the current milliseconds; for example, 1234 and ".db" give
     * "skitracker_1234.db". Two calls in the same millisecond give the same name, which is why
     * importGpxFiles adds the item index.
     */
    private String tempFileName(String extension) {
        return "skitracker_" + System.currentTimeMillis() + extension;
    }

    /**
     * Copies every picked track into the cache and imports all of them in one ImportSessionsTask.
     * A failure on any item returns before the task is started, so none of that batch is imported.
     */
    private void importGpxFiles(Intent data) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
            Uri uri = data.getClipData().getItemAt(i).getUri();
            String filePath = UriFileUtils.getFilePath(SettingsActivity.this, uri);

            try {
                String postfix = ".gpx";
                if (filePath != null) {
                    int j = filePath.lastIndexOf('.');
                    // Same extension rule as in importGpxUri, but with the dot kept: item 2 picked
                    // as "/x/run.tcx" becomes "skitracker_<millis>_2.tcx".
                    if (j > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
                        postfix = "." + filePath.substring(j + 1);
                    }
                }
                File copy = UriFileUtils.copyToCacheFile(SettingsActivity.this, tempFileName("_" + i + postfix), getContentResolver().openInputStream(uri));
                if (filePath != null) pickedFileNames.put(copy.getAbsolutePath(), filePath);
                files.add(copy);
            } catch (Exception e) {
                String errorLog = "Problem loading db file";
                errorLog += "\n--------------------------------------------------";
                errorLog += "\nFile: " + filePath;
                errorLog += "\nFile real: " + uri.getPath();
                errorLog += "\nException: " + e.getMessage();

                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                }

                errorLog += "\n--------------------------------------------------";
                errorLog += "\nAPP: " + getString(R.string.app_name) + " v." + versionName;
                errorLog += "\nVersion: " + Build.VERSION.RELEASE;
                errorLog += "\nModel: " + Build.MODEL;

                e.printStackTrace();
                return;
            }
        }
        // All copies go to a single task as one varargs array.
        new ImportSessionsTask().execute(files.toArray(new File[0]));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the base activity, the layout and the unit formatter, then wires every row in
     * initViews. Theme colors are applied later, in onResume, which needs the toolbar, adapters
     * and theme label that initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, 0, 0, 0);
        setContentView(R.layout.activity_settings);
        unitFormatter = new UnitFormatter(this);
        initViews();
    }

    /**
     * Binds each settings row to its preference and listener, and fills the value labels from the
     * stored settings. Fields read later by onResume and by the update helpers are assigned here,
     * so a helper must only be called after the fields it reads are set.
     */
    private void initViews() {
        toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_settings_back);
        // The back arrow goes through onBackPressed, so the caller receives whatever result
        // updateResultCode last set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.settings));
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Slope units: index 0 is degrees and index 1 is percent; any position other than 0 stores
        // 1.
        NonScrollableListView slopeUnits = findViewById(R.id.settings_slope_units_list);
        List slopeUnitsList = new ArrayList();
        slopeUnitsList.add(getString(R.string.slope_units_degrees));
        slopeUnitsList.add(getString(R.string.slope_units_percent));
        slopeUnitsAdapter = new OptionAdapter(this, slopeUnitsList);
        slopeUnits.setAdapter(slopeUnitsAdapter);
        // The stored index selects the highlighted option; the default of 0 is degrees.
        slopeUnitsAdapter.setSelectedIndex(pref.getInt("slope_units", 0));
        slopeUnits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                slopeUnitsAdapter.setSelectedIndex(position);
                SharedPreferences.Editor editor = pref.edit();
                if (position == 0) {
                    editor.putInt("slope_units", 0);
                    editor.commit();
                } else {
                    editor.putInt("slope_units", 1);
                    editor.commit();
                }
                // Reports code 8 after a language change and 5 otherwise. updateResultCode keeps
                // whichever code is lower than the one already set.
                if (languageChanged) {
                    updateResultCode(8);
                } else {
                    updateResultCode(5);
                }
            }
        });

        NonScrollableListView units = findViewById(R.id.settings_units_list);
        List unitsList = new ArrayList();
        unitsList.add(getString(R.string.units_metric));
        unitsList.add(getString(R.string.units_imperial));
        unitsAdapter = new OptionAdapter(this, unitsList);
        units.setAdapter(unitsAdapter);
        // The default of 0 selects metric.
        unitsAdapter.setSelectedIndex(pref.getInt("units", 0));
        units.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                unitsAdapter.setSelectedIndex(position);
                SharedPreferences.Editor editor = pref.edit();
                if (position == 0) {
                    editor.putInt("units", 0);
                    editor.commit();
                } else {
                    editor.putInt("units", 1);
                    editor.commit();
                }
                if (languageChanged) {
                    updateResultCode(8);
                } else {
                    updateResultCode(5);
                }

                // A unit change also refreshes the notification speed text and pushes the new unit
                // system to the wearable.
                refreshUnitViews();
            }
        });

        View themeLabel = findViewById(R.id.settings_theme_label);
        View themeArrow = findViewById(R.id.settings_theme_arrow);
        themeValueText = findViewById(R.id.settings_theme_value);
        themeLabel.setOnClickListener(themeClickListener);
        themeArrow.setOnClickListener(themeClickListener);
        themeValueText.setOnClickListener(themeClickListener);

        languageLabel = findViewById(R.id.settings_language_label);
        languageValueText = findViewById(R.id.settings_language_value);
        languageRow = findViewById(R.id.settings_language_row);
        languageRow.setOnClickListener(languageClickListener);
        // Finds the stored language in the values array and shows the label at the same index,
        // because the labels array is ordered like the values array. A language not in the list
        // shows the first label.
        String[] languageValues = getResources().getStringArray(R.array.settings_language_values);
        String currentLanguage = AppUtils.getLanguage(this);
        int languageIndex = 0;
        for (int i = 0; i < languageValues.length; i++) {
            if (languageValues[i].equals(currentLanguage)) {
                languageIndex = i;
                break;
            }
        }
        String[] languageLabels = getResources().getStringArray(R.array.settings_language_labels);
        languageValueText.setText(languageLabels[languageIndex]);

        mapTypeLabel = findViewById(R.id.settings_map_type_label);
        mapTypeValueText = findViewById(R.id.settings_map_type_value);
        mapTypeRow = findViewById(R.id.settings_map_type_row);
        mapTypeRow.setOnClickListener(mapTypeClickListener);

        mapStyleLabel = findViewById(R.id.settings_map_style_label);
        mapStyleValueText = findViewById(R.id.settings_map_style_value);
        mapStyleRow = findViewById(R.id.settings_map_style_row);
        mapStyleRow.setOnClickListener(mapStyleClickListener);

        fontSizeLabel = findViewById(R.id.settings_font_size_label);
        fontSizeValueText = findViewById(R.id.settings_font_size_value);
        fontSizeRow = findViewById(R.id.settings_font_size_row);
        fontSizeRow.setOnClickListener(fontSizeClickListener);
        // Font size 0 is small, 1 is medium, and any other value is large, the same mapping that
        // showFontSizeDialog uses.
        if (SettingsPrefs.getFontSize(this) == 0) {
            fontSizeValueText.setText(getString(R.string.font_size_small));
        } else if (SettingsPrefs.getFontSize(this) == 1) {
            fontSizeValueText.setText(getString(R.string.font_size_medium));
        } else {
            fontSizeValueText.setText(getString(R.string.font_size_large));
        }
        // The style row is shown only for map type 0, matching what showMapTypeDialog does when
        // the type changes.
        if (SettingsPrefs.getMapType(this) == 0) {
            mapTypeValueText.setText(getString(R.string.map_type_standard));
            mapStyleRow.setVisibility(View.VISIBLE);
        } else {
            mapTypeValueText.setText(getString(R.string.map_type_osm));
            mapStyleRow.setVisibility(View.GONE);
        }
        // Style 0 is default, 1 is system, 2 is light, and any other value is dark.
        if (SettingsPrefs.getMapStyle(this) == 0) {
            mapStyleValueText.setText(getString(R.string.map_style_default));
        } else if (SettingsPrefs.getMapStyle(this) == 1) {
            mapStyleValueText.setText(getString(R.string.map_style_system));
        } else if (SettingsPrefs.getMapStyle(this) == 2) {
            mapStyleValueText.setText(getString(R.string.map_style_light));
        } else {
            mapStyleValueText.setText(getString(R.string.map_style_dark));
        }

        notificationTimeValueText = findViewById(R.id.settings_notification_time_value);
        notificationTimeRow = findViewById(R.id.settings_notification_time_row);
        notificationTimeRow.setOnClickListener(notificationTimeClickListener);
        // The stored setting is used directly as the index into the notification times array.
        notificationTimeValueText.setText(getResources().getStringArray(R.array.settings_notification_times)[SettingsPrefs.getNotificationTimeSettings(this)]);

        CheckBox avgWithoutRest = findViewById(R.id.settings_avg_without_rest_check);
        avgWithoutRest.setChecked(pref.getBoolean("avg_without_rest", false));
        avgWithoutRest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written immediately with commit. No result code is reported, so the caller is
                // not told about this change.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("avg_without_rest", isChecked);
                editor.commit();
            }
        });

        CheckBox showRunsLifts = findViewById(R.id.settings_show_runs_lifts_check);
        showRunsLifts.setChecked(pref.getBoolean("show_runs_lifts_on_cards", false));
        showRunsLifts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("show_runs_lifts_on_cards", isChecked);
                editor.commit();
                // Reports 11 even after a language change, unlike the fast ride and vertical mode
                // boxes.
                updateResultCode(11);
            }
        });

        LinearLayout exportDatabase = findViewById(R.id.settings_export_database_row);
        exportDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

        LinearLayout importDatabase = findViewById(R.id.settings_import_database_row);
        importDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatabasePicker();
            }
        });

        LinearLayout importFile = findViewById(R.id.settings_import_file_row);
        importFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGpxPicker();
            }
        });

        // Hidden until the label below has been tapped five times. The import needs a network
        // connection; without one, a no-connection dialog is shown.
        LinearLayout importOnline = findViewById(R.id.settings_import_online_row);
        importOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isOnlineAvailable(SettingsActivity.this)) {
                    showLinkImportDialog();
                } else {
                    AppUtils.showNoConnectionDialog(SettingsActivity.this);
                }
            }
        });

        // Tapping this label five times reveals the online import option
        TextView hiddenSettings = findViewById(R.id.settings_hidden_settings_label);
        hiddenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is incremented before the comparison, so the row appears on the fifth
                // tap.
                if (++hiddenTapCount == 5) {
                    importOnline.setVisibility(View.VISIBLE);
                }
            }
        });

        locationModeValueText = findViewById(R.id.settings_location_mode_value);
        // Fills the mode label, clamping stored values that are out of range.
        updateLocationModeText();
        findViewById(R.id.settings_location_mode_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGpsModeDialog();
            }
        });

        // Countdown settings
        fastRideCountdownRow = findViewById(R.id.settings_fast_ride_countdown_row);
        fastRideRow = findViewById(R.id.settings_fast_ride_row);
        countdownValueText = findViewById(R.id.settings_fast_ride_countdown_value);
        // Shows the stored countdown in seconds, or 10 when none is stored, for example "10 s"
        // with the short seconds label.
        countdownValueText.setText(String.format(Locale.getDefault(),
                "%d %s",
                pref.getInt("fast_ride_countdown_value", 10),
                getString(R.string.seconds_short)));
        CheckBox fastRideCountdown = findViewById(R.id.settings_fast_ride_countdown_check);
        // The countdown defaults to on, so its row is visible on first use.
        fastRideCountdown.setChecked(pref.getBoolean("fast_ride_countdown", true));
        if (fastRideCountdown.isChecked()) {
            fastRideCountdownRow.setVisibility(View.VISIBLE);
        } else {
            fastRideCountdownRow.setVisibility(View.GONE);
        }

        fastRideCountdown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("fast_ride_countdown", isChecked);
                editor.commit();
                if (isChecked) {
                    fastRideCountdownRow.setVisibility(View.VISIBLE);
                } else {
                    fastRideCountdownRow.setVisibility(View.GONE);
                }
            }
        });

        CheckBox fastRideAdvanced = findViewById(R.id.settings_fast_ride_check);
        fastRideAdvanced.setChecked(SettingsPrefs.isFastRideEnabled(this));
        fastRideAdvanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the flag, reports 8 after a language change or 11 otherwise, and then
                // shows or hides both fast ride rows.
                SettingsPrefs.setFastRideEnabled(SettingsActivity.this, isChecked);

                if (languageChanged) {
                    updateResultCode(8);
                } else {
                    updateResultCode(11);
                }
                updateFastRideViews();
            }
        });

        fastRideCountdownRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountdownPicker();
            }
        });

        // Runs after the countdown visibility was set above, and hides both rows when fast ride is
        // off.
        updateFastRideViews();

        dataFieldsSection = findViewById(R.id.settings_data_fields_section);
        dataFieldsSection.setVisibility(View.VISIBLE);

        altitudeLabel = findViewById(R.id.settings_data_altitude_label);
        maxSpeedLabel = findViewById(R.id.settings_data_max_speed_label);
        locationLabel = findViewById(R.id.settings_data_location_label);
        gpsLabel = findViewById(R.id.settings_data_gps_label);
        watermarkLabel = findViewById(R.id.settings_data_watermark_label);

        altitudeCheck = findViewById(R.id.settings_data_altitude_check);
        altitudeCheck.setChecked(pref.getBoolean("add_altitude", true));
        // Locked features: without pro access, the box is set back with its listener detached so
        // the revert does not call this method again, and the upgrade screen is opened with code
        // 7485. onActivityResult refreshes the section when that screen returns.
        altitudeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!SettingsPrefs.hasProAccess(SettingsActivity.this)) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    startActivityForResult(FeatureFlags.createUpgradeIntent(SettingsActivity.this), 7485);
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                    editor.putBoolean("add_altitude", isChecked);
                    editor.commit();
                }
            }
        });

        gpsCheck = findViewById(R.id.settings_data_gps_check);
        gpsCheck.setChecked(SettingsPrefs.isAddGpsCoordinates(this));
        gpsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set while updateCheckStates syncs the box from its preference. Returning here
                // keeps that sync from saving the value again or opening the upgrade screen.
                if (ignoreCheckChanges)
                    return;
                if (!SettingsPrefs.hasProAccess(SettingsActivity.this)) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    startActivityForResult(FeatureFlags.createUpgradeIntent(SettingsActivity.this), 7485);
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("add_gps_coordinates", isChecked);
                editor.commit();
            }
        });

        locationCheck = findViewById(R.id.settings_data_location_check);
        locationCheck.setChecked(SettingsPrefs.isAddLocation(this));
        locationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreCheckChanges)
                    return;
                if (!SettingsPrefs.hasProAccess(SettingsActivity.this)) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    startActivityForResult(FeatureFlags.createUpgradeIntent(SettingsActivity.this), 7485);
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("add_location", isChecked);
                editor.commit();
            }
        });

        watermarkCheck = findViewById(R.id.settings_data_watermark_check);
        watermarkCheck.setChecked(SettingsPrefs.isAddWatermark(this));
        watermarkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreCheckChanges)
                    return;
                if (!SettingsPrefs.hasProAccess(SettingsActivity.this)) {
                    buttonView.setOnCheckedChangeListener(null);
                    // Without pro access, this box is forced back to checked, whichever way it was
                    // tapped.
                    buttonView.setChecked(true);
                    buttonView.setOnCheckedChangeListener(this);
                    startActivityForResult(FeatureFlags.createUpgradeIntent(SettingsActivity.this), 7485);
                    return;
                }
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putBoolean("add_watermark", isChecked).commit();
            }
        });

        maxSpeedCheck = findViewById(R.id.settings_data_max_speed_check);
        maxSpeedCheck.setChecked(pref.getBoolean("add_max_speed", false));
        maxSpeedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pro gating as the altitude box, without the ignoreCheckChanges test.
                if (!SettingsPrefs.hasProAccess(SettingsActivity.this)) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    startActivityForResult(FeatureFlags.createUpgradeIntent(SettingsActivity.this), 7485);
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                    editor.putBoolean("add_max_speed", isChecked);
                    editor.commit();
                }
            }
        });

        // Runs after all five data field views are assigned, because it reads every one of them.
        updateCheckStates();

        CheckBox keepScreenOnCheck = findViewById(R.id.settings_keep_screen_on_check);
        keepScreenOnCheck.setChecked(pref.getBoolean("keep_screen_on", false));
        keepScreenOnCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(SettingsActivity.this)
                                .edit();
                        editor.putBoolean("keep_screen_on", isChecked);
                        editor.commit();
                        // Applies the flag to this window at once. onPause clears it, and onResume
                        // sets it again while the preference is on.
                        if (isChecked) {
                            keepScreenOn();
                        } else {
                            clearKeepScreenOn();
                        }
                    }
                });

        CheckBox showWarnings = findViewById(R.id.settings_show_warnings_check);
        showWarnings.setChecked(pref.getBoolean("settings_show_warnings_in_history", false));
        showWarnings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("settings_show_warnings_in_history", isChecked);
                editor.commit();
                // Reports 10 so the caller knows the history display setting changed.
                updateResultCode(10);
            }
        });

        CheckBox enableTracking = findViewById(R.id.settings_tracking_check);
        enableTracking.setChecked(AppUtils.isTrackingEnabled(this, true));
        enableTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setTrackingEnabled(SettingsActivity.this, isChecked);
            }
        });

        CheckBox specialOffer = findViewById(R.id.settings_special_offer_check);
        specialOffer.setChecked(SettingsPrefs.isSpecialOffer(this));
        specialOffer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setSpecialOffer(SettingsActivity.this, isChecked);
            }
        });

        RelativeLayout batterySaverLayout = findViewById(R.id.settings_battery_saver_mode_row);
        updateBatterySaverText();
        CheckBox batterySaverCheck = findViewById(R.id.settings_battery_saver_check);
        batterySaverCheck.setChecked(pref.getBoolean("battery_saver", false));
        if (batterySaverCheck.isChecked()) {
            batterySaverLayout.setVisibility(View.VISIBLE);
        } else {
            batterySaverLayout.setVisibility(View.GONE);
        }
        batterySaverCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is updated at once, so onUserInteraction and onPause act on the new
                // state without waiting for onResume.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("battery_saver", isChecked);
                batterySaverActive = isChecked;
                editor.commit();
                // Turning the option on schedules a dim right away; turning it off cancels any
                // pending dim.
                if (isChecked) {
                    startDimTimer();
                    batterySaverLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelDimTimer();
                    batterySaverLayout.setVisibility(View.GONE);
                }
            }
        });

        batterySaverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatterySaverDialog();
            }
        });

        // Every view in the notification section gets notificationClickListener. The rows and
        // value labels are looked up after that, and updateNotificationSummary runs only once they
        // are assigned, because it writes to them.
        setClickListenerRecursive(findViewById(R.id.settings_notification_section), notificationClickListener);
        repetitionRow = findViewById(R.id.settings_notification_repetition_row);
        speedRow = findViewById(R.id.settings_notification_speed_row);
        notificationTypeValueText = findViewById(R.id.settings_notification_type_value);
        repetitionValueText = findViewById(R.id.settings_notification_repetition_value);
        speedValueText = findViewById(R.id.settings_notification_speed_value);
        updateNotificationSummary();

        TextView gpsPerformance = findViewById(R.id.settings_gps_performance_label);
        gpsPerformance.setText(String.format("%s & %s", getString(R.string.gps_performance), getString(R.string.energy)));

        CheckBox avgWithoutLifts = findViewById(R.id.settings_avg_without_lifts_check);
        avgWithoutLifts.setChecked(pref.getBoolean("avg_without_lifts", false));
        avgWithoutLifts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("avg_without_lifts", isChecked);
                // A second flag records that the user set this option by hand.
                editor.putBoolean("avg_without_lifts_user", true);
                editor.commit();
            }
        });

        CheckBox verticalMode = findViewById(R.id.settings_vertical_mode_check);
        verticalMode.setChecked(SettingsPrefs.isShowVertical(this));
        verticalMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setShowVertical(SettingsActivity.this, isChecked);
                if (languageChanged) {
                    updateResultCode(8);
                } else {
                    updateResultCode(11);
                }
            }
        });

        shareSettingsRow = findViewById(R.id.settings_share_settings_row);
        shareSettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ConfigureShareActivity.class));
            }
        });

        // Initial toolbar color for theme 0 or any other theme. applyThemeColors in onResume sets
        // the final color.
        if (pref.getInt("theme", 0) == 0)
            toolbar.setBackgroundColor(getResources().getColor(R.color.settings_toolbar_light));
        else
            toolbar.setBackgroundColor(getResources().getColor(R.color.settings_toolbar_dark));

        // The honor auto-stop row and its divider appear only when SettingsPrefs reports the
        // option as available; otherwise the box is never bound.
        if (SettingsPrefs.isHonorAutoStopAvailable(this)) {
            findViewById(R.id.settings_honor_auto_stop_row).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_honor_auto_stop_divider).setVisibility(View.VISIBLE);
            CheckBox honorAutoStop = findViewById(R.id.settings_honor_auto_stop_check);
            honorAutoStop.setChecked(SettingsPrefs.isHonorFixEnabled(this));
            honorAutoStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsPrefs.setHonorFixEnabled(SettingsActivity.this, isChecked);
                }
            });
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Undoes the window changes while the screen is hidden. The keep-screen-on flag is cleared
     * and, with battery saver on, the brightness is restored and the dim timer stopped; onResume
     * re-applies both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            clearKeepScreenOn();
        }
        if (batterySaverActive) {
            restoreBrightness();
            cancelDimTimer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was interrupted, and it is treated as a
        // denial. A grant re-runs the action that asked for the permission.
        if (requestCode == storagePermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The export task writes to external storage, which is why it only starts after
                // this grant.
                new ExportDatabaseTask().execute();
            } else {
                showInfoDialog(getString(R.string.permission_storage_needed));
            }
        } else if (requestCode == dbPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDatabasePicker();
            } else {
                showInfoDialog(getString(R.string.permission_storage_needed));
            }
        } else if (requestCode == gpxPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGpxPicker();
            } else {
                showInfoDialog(getString(R.string.permission_storage_needed));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the stored GPS mode label. Values outside 0 to 3 fall back to 1; for example, a stored
     * 7 shows the label at index 1, the same as the default.
     */
    private void updateLocationModeText() {
        String[] driveModeArray = getResources().getStringArray(R.array.settings_location_modes);
        int driveModeStored = getSettings().getInt("location_mode", 1);
        if (driveModeStored < 0 || driveModeStored > 3)
            driveModeStored = 1;
        locationModeValueText.setText(driveModeArray[driveModeStored]);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            // The keep-screen-on flag is applied after a one second pause on a short-lived thread,
            // then set on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keepScreenOn();
                        }
                    });
                }
            }).start();
        }
        // The battery saver state is re-read here because onPause may have restored the brightness
        // and stopped the timer.
        batterySaverActive = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("battery_saver", false);
        if (batterySaverActive) {
            startDimTimer();
        }
        // Finishes a link import whose completion was deferred. progressFragment must still exist
        // whenever this flag is true.
        if (importDonePending) {
            importDonePending = false;
            progressFragment.updateState(app.elevation.TrackImporter.ImportStatus.DONE);
            dismissStatusDialog();
        }
        // Colors are applied on every resume, so a theme picked before leaving the screen is shown
        // on return.
        applyThemeColors();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press restores the saved brightness and restarts the five second dim
        // timer.
        if (batterySaverActive) {
            restoreBrightness();
            startDimTimer();
        }
    }

    @Override
    public void restartActivity() {
        // Rebuild the layout, e.g. after a language change
        finish();
        // Zero transitions on both the finish and the start make the rebuild appear in place,
        // without animation.
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * Shows the theme choices, taken from the gold list when the bool resource enables it. The
     * picked index is stored as "theme" and applied at once; ColorTheme.fromIndex turns that index
     * into the theme everywhere else in this class.
     */
    private void showThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.theme);
        int currentTheme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0);
        if (getResources().getBoolean(R.bool.settings_gold_themes)) {
            builder.setSingleChoiceItems(R.array.settings_themes_gold, currentTheme,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("theme", which).commit();
                            applyThemeColors();
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setSingleChoiceItems(R.array.settings_themes, currentTheme,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("theme", which).commit();
                            applyThemeColors();
                            dialog.dismiss();
                        }
                    });
        }
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onThemeCancel(dialog, which));
        builder.create().show();
    }

    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        String[] stringArray = getResources().getStringArray(R.array.settings_language_values);
        int checkedItem = 0;
        // Preselects the current language, or the first entry when the current language is not in
        // the list.
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].equals(AppUtils.getLanguage(this))) {
                checkedItem = i;
                break;
            }
        }
        builder.setTitle(R.string.choose_language);
        builder.setSingleChoiceItems(R.array.settings_language_labels, checkedItem, this::onLanguageSelected);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onLanguageCancel(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the picked language, applies it to the application, and restarts this screen so its
     * texts are reloaded. Code 3 is lower than every other code reported here except -1, so it
     * replaces any of them.
     */
    private void onLanguageSelected(DialogInterface dialog, int which) {
        AppUtils.setLanguage(this, getResources().getStringArray(R.array.settings_language_values)[which]);
        ((SkiApp) getApplication()).applyLanguage();
        updateResultCode(3);
        restartActivity();
        dialog.dismiss();
        updateResultCode(3);
        languageChanged = true;
    }

    private static void onLanguageCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Battery saver modes are 0 dim, 1 dark and 2 off, stored as "battery_saver_mode" with apply,
     * which writes in the background.
     */
    private void showBatterySaverDialog() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(getString(R.string.battery_saver_mode));
        String[] items = new String[]{getString(R.string.battery_saver_mode_dim), getString(R.string.battery_saver_mode_dark), getString(R.string.battery_saver_mode_off)};

        builder.setSingleChoiceItems(items, preferences.getInt("battery_saver_mode", 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit()
                        .putInt("battery_saver_mode", which)
                        .apply();
                updateBatterySaverText();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    private void updateBatterySaverText() {
        TextView batterySaverModeText = findViewById(R.id.settings_battery_saver_mode_value);
        // Returns without changes when the layout has no mode label.
        if (batterySaverModeText == null)
            return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int mode = preferences.getInt("battery_saver_mode", 0);
        // Mode 0 shows dim, 1 shows dark, and any other value shows off.
        if (mode == 0) {
            batterySaverModeText.setText(getString(R.string.battery_saver_mode_dim));
        } else if (mode == 1) {
            batterySaverModeText.setText(getString(R.string.battery_saver_mode_dark));
        } else {
            batterySaverModeText.setText(getString(R.string.battery_saver_mode_off));
        }
    }

    /**
     * Stores the picked GPS mode index, refreshes its label, and broadcasts a mode-changed intent
     * so components outside this screen can act on the new setting. setItems shows a plain list
     * without a check mark.
     */
    private void showGpsModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setItems(R.array.settings_location_modes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getSettings().edit().putInt("location_mode", which).commit();
                updateLocationModeText();
                SettingsActivity.this.sendBroadcast(new Intent("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"));
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setTitle(R.string.gps_mode).create().show();
    }

    private void showFontSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.font_size);
        int option = SettingsPrefs.getFontSize(this);
        builder.setSingleChoiceItems(R.array.settings_font_sizes, option,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the size, shows its label (0 small, 1 medium, 2 large) and
                        // reports 10.
                        SettingsPrefs.setFontSize(SettingsActivity.this, which);
                        int res = R.string.font_size_small;
                        if (which == 1)
                            res = R.string.font_size_medium;
                        else if (which == 2)
                            res = R.string.font_size_large;
                        fontSizeValueText.setText(res);
                        updateResultCode(10);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onFontSizeCancel(dialog, which));
        builder.create().show();
    }

    private void showMapTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.map_type);
        int option = SettingsPrefs.getMapType(this);
        builder.setSingleChoiceItems(R.array.settings_map_types, option,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 0 shows the style row and any other type hides it; code 9 is
                        // reported in both cases.
                        SettingsPrefs.setMapType(SettingsActivity.this, which);
                        if (which == 0) {
                            mapTypeValueText.setText(getString(R.string.map_type_standard));
                            mapStyleRow.setVisibility(View.VISIBLE);
                        } else {
                            mapTypeValueText.setText(getString(R.string.map_type_osm));
                            mapStyleRow.setVisibility(View.GONE);
                        }
                        updateResultCode(9);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onMapTypeCancel(dialog, which));
        builder.create().show();
    }

    private void showMapStyleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.map_style);
        int option = SettingsPrefs.getMapStyle(this);
        builder.setSingleChoiceItems(R.array.settings_map_styles, option,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the style and shows its label: 0 default, 1 system, 2 light, 3
                        // dark. Code 9 is reported.
                        SettingsPrefs.setMapStyle(SettingsActivity.this, which);
                        int label = R.string.map_style_default;
                        if (which == 1)
                            label = R.string.map_style_system;
                        else if (which == 2)
                            label = R.string.map_style_light;
                        else if (which == 3)
                            label = R.string.map_style_dark;
                        mapStyleValueText.setText(label);
                        updateResultCode(9);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onMapStyleCancel(dialog, which));
        builder.create().show();
    }

    private void showNotificationTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.notification_time);
        int option = SettingsPrefs.getNotificationTimeSettings(this);
        builder.setSingleChoiceItems(R.array.settings_notification_times, option, (dialog, which) -> onNotificationTimeSelected(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onNotificationTimeCancel(dialog, which));
        builder.create().show();
    }

    /**
     * Stores the picked time and shows the label at the same index.
     */
    private void onNotificationTimeSelected(DialogInterface dialog, int which) {
        SettingsPrefs.setNotificationTimeSettings(this, which);
        notificationTimeValueText.setText(getResources().getStringArray(R.array.settings_notification_times)[which]);
        dialog.dismiss();
    }

    private static void onNotificationTimeCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onMapTypeCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onMapStyleCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onThemeCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Called by the countdown picker dialog
    @Override
    public void onCountdownChanged(int seconds) {
        // Called by CountdownDialog through CountdownListener2 when a value is picked; only the
        // displayed text is updated here.
        countdownValueText.setText(String.format(Locale.getDefault(),
                "%d %s",
                seconds, getString(R.string.seconds_short)));
    }

    /**
     * The dialog reports its choice back through onCountdownChanged.
     */
    private void showCountdownPicker() {
        CountdownDialog countdownDialog = new CountdownDialog();
        countdownDialog.setCountdownListener(this);
        countdownDialog.show(getSupportFragmentManager(), "CountdownPickerDialog");
    }

    /**
     * Stores both the numeric speed and the text the user typed in the preferences from
     * AppUtils.getAppPreferences. updateNotificationSummary reads those preferences to refresh the
     * speed label.
     */
    private void showSpeedEntryDialog() {
        new ValueInputDialog(new ValueInputDialog.OnValueEnteredListener() {
            @Override
            public void onValueEntered(String text, float value) {
                SharedPreferences.Editor editor = AppUtils.getAppPreferences(SettingsActivity.this).edit();
                editor.putFloat("notification_speed", value);
                editor.putString("notification_speed_text", text);
                editor.commit();
                updateNotificationSummary();
            }
        })
                .show(getSupportFragmentManager(), "EnterSpeedDialog");
    }

    /**
     * The preselected item is the stored index mapped through
     * RepeatInterval.fromIndex(...).getType(), while a click stores the raw list position.
     * updateNotificationSummary uses the same mapping to pick the label.
     */
    private void showNotificationRepetitionDialog() {
        int selected = AppUtils.getAppPreferences(this).getInt("notification_repetition", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.notification_repetition)
                .setSingleChoiceItems(R.array.settings_notification_repetitions, NotificationHelper.RepeatInterval
                        .fromIndex(selected).getType(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.getAppPreferences(SettingsActivity.this).edit()
                                .putInt("notification_repetition", which).commit();
                        updateNotificationSummary();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Same scheme as the repetition dialog, using NotificationType. A type of 0 hides the
     * repetition and speed rows in updateNotificationSummary.
     */
    private void showNotificationTypeDialog() {
        int selected = AppUtils.getAppPreferences(this).getInt("notification_type", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.notification_type)
                .setSingleChoiceItems(R.array.settings_notification_types,
                        NotificationHelper.NotificationType
                                .fromIndex(selected).getType(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.getAppPreferences(SettingsActivity.this).edit()
                                .putInt("notification_type", which).commit();
                        updateNotificationSummary();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Yes goes to exportDatabaseFile, which checks the storage permission before choosing the
     * export route.
     */
    private void showExportDialog() {
        Log.d("SkiTrackerSettings", "Show export data dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setTitle(R.string.export_data);
        builder.setMessage(R.string.export_data_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportDatabaseFile();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Without the storage permission, the request is sent with dbPermissionRequest, and a grant
     * calls this method again. With it, a dialog explains the import and then opens a content
     * picker for any file type.
     */
    private void showDatabasePicker() {
        try {
            if (hasStoragePermission()) {
                Log.d("SkiTrackerSettings", "Show import data dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
                builder.setTitle(R.string.import_database);
                builder.setMessage(getString(R.string.import_database_message)
                        + "\n\n" + getString(R.string.db_import_hint));
                builder.setPositiveButton(R.string.import_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");

                        try {
                            Intent openInChooser = Intent.createChooser(intent, getString(R.string.select_file));

                            // An extra file manager pick action is offered first in the chooser
                            // when an activity resolves for it; otherwise only the standard
                            // chooser is shown.
                            Intent samsung = new Intent("com.sec.android.app.myfiles.PICK_DATA_MULTIPLE");
                            if (getPackageManager().resolveActivity(samsung, 0) != null) {
                                Intent[] list = {samsung};
                                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, list);
                            }
                            // The picked file comes back to onActivityResult under
                            // importDbRequest.
                            startActivityForResult(openInChooser, importDbRequest);
                        } catch (ActivityNotFoundException ex) {
                            Log.d("SkiTrackerImport", "No application found to search for a file");
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_file_manager), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        dbPermissionRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showDatabasePicker, for track files. Multiple selection is allowed in both the
     * standard intent and the extra file manager intent, and the permission request uses
     * gpxPermissionRequest.
     */
    private void showGpxPicker() {
        try {
            if (hasStoragePermission()) {
                Log.d("SkiTrackerSettings", "Show import data dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
                builder.setTitle(R.string.import_gpx);
                builder.setMessage(new StringBuilder()
                        .append(getString(R.string.import_gpx_message))
                        .append("\n\n")
                        .append(getString(R.string.db_import_hint))
                        .append("\n\n")
                        .append(getString(R.string.import_gpx_multiple)).toString());
                builder.setPositiveButton(R.string.import_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                        try {
                            Intent openInChooser = Intent.createChooser(intent, getString(R.string.select_file));
                            Intent samsung = new Intent("com.sec.android.app.myfiles.PICK_DATA_MULTIPLE");
                            samsung.setType("*/*");
                            samsung.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            if (getPackageManager().resolveActivity(samsung, 0) != null) {
                                Intent[] list = {samsung};
                                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, list);
                            }
                            startActivityForResult(openInChooser, importGpxRequest);
                        } catch (ActivityNotFoundException ex) {
                            Log.d("SkiTrackerImport", "No application found to search for a file");
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_file_manager), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        gpxPermissionRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the outcome of a track import and, on success, lets the user save, inspect or defer
     * the sessions. For FILE_CORRUPTED, each failed path is reduced to its last segment, so
     * "/storage/x/run.gpx" is listed as "run.gpx".
     */
    private void showImportResult(ImportSessionActivity.ImportResult importResult, final String errorLog, final List importedSessions, final List segmentGroups, final List failedFiles) {
        String message;
        switch (importResult) {
            case SUCCESS:
                // importedSessions is read only on SUCCESS, the case in which the importer
                // returned at least one session.
                message = getString(R.string.gpx_import_found, "" + importedSessions.size());
                break;
            case EMPTY:
                message = getString(R.string.db_import_empty);
                break;
            case FAILED:
                message = getString(R.string.db_import_failed) + "\n\n";
                message = message + getString(R.string.db_import_hint);
                break;
            case CANT_ACCESS:
                message = getString(R.string.db_import_cant_access);
                break;
            case FILE_CORRUPTED:
                message = getString(R.string.files_corrupted) + "\n\n";
                for (String f : (List<String>) failedFiles) {
                    String[] fileParts = f.split("/");
                    message += fileParts[fileParts.length - 1] + "\n";
                }
                break;
            default:
                message = getString(R.string.db_import_success);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
            }
        });
        // Setting the positive button again replaces OK with the import button. Import saves all
        // sessions with SaveSessionsTask. The neutral button sorts the sessions and puts them and
        // the segment groups into ImportSessionActivity's static fields before starting that
        // activity, and later just closes the dialog.
        if (importResult == ImportSessionActivity.ImportResult.SUCCESS) {
            builder.setPositiveButton(R.string.import_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The list is converted to an array so that each session becomes one varargs
                    // argument of the task.
                    new SaveSessionsTask(segmentGroups).execute((ImportResult[]) importedSessions.toArray(new ImportResult[0]));
                }
            });
            builder.setNeutralButton(getString(R.string.import_review), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sortSessions(importedSessions);
                    ImportSessionActivity.pendingSessions = importedSessions;
                    ImportSessionActivity.pendingSegmentGroups = segmentGroups;
                    Intent intent = new Intent(SettingsActivity.this, ImportSessionActivity.class);
                    startActivity(intent);
                    dismissProgressDialog();
                }
            });
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissProgressDialog();
                }
            });
        } else if (importResult == ImportSessionActivity.ImportResult.FILE_CORRUPTED && errorLog != null) {
            builder.setTitle(getString(R.string.files_corrupted_title));
            builder.setNegativeButton(R.string.send_file, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: File corrupted error");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, errorLog);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // Only the first failed file is attached, even when several files failed.
                        File file = new File((String) failedFiles.get(0));
                        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SettingsActivity.this, "com.dranotia.skitracker.skiprovider", file));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (Exception e) {
                        Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (importResult == ImportSessionActivity.ImportResult.CANT_ACCESS && errorLog != null) {
            builder.setNegativeButton(R.string.email_error_report, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: " + "Import gpx file error");
                    intent.putExtra(Intent.EXTRA_TEXT, errorLog);
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (Exception e) {
                        Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        builder.create().show();
    }

    /**
     * Shows the outcome of a database import and closes the loading dialog itself. When the import
     * returned a profile draft, the restore dialog follows once this one is dismissed, whichever
     * button closed it.
     */
    private void showDatabaseImportResult(
            final SkiDatabase.ImportStatus status, final String errorLog, final SessionDraft draft) {

        String message;
        switch (status) {
            case SUCCESS:
                message = getString(R.string.db_import_success);
                break;
            case EMPTY:
                message = getString(R.string.db_import_empty);
                break;
            case FAILED:
                message = getString(R.string.db_import_failed) + "\n\n";
                message += getString(R.string.db_import_hint);
                break;
            case CANT_ACCESS:
                message = getString(R.string.db_import_cant_access);
                break;
            default:
                message = getString(R.string.db_import_success);
                break;
        }
        dismissProgressDialog();
        ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("SkiTrackerImport", "Import db ok btn clicked");
            }
        });
        if (status == SkiDatabase.ImportStatus.SUCCESS) {
            builder.setNegativeButton(R.string.show_history, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("SkiTrackerImport", "Should show history");
                    // Sets -1, which is lower than every other code used here, so it always
                    // replaces the pending code; for example, a pending 5 becomes -1. -1 is also
                    // the value of Activity.RESULT_OK.
                    updateResultCode(-1);
                    finish();
                }
            });
        } else if (status == SkiDatabase.ImportStatus.CANT_ACCESS && errorLog != null) {
            builder.setNegativeButton(R.string.email_error_report, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: " + "Import db file error");
                    intent.putExtra(Intent.EXTRA_TEXT, errorLog);
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (Exception e) {
                        Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The restore offer is chained to dismissal so it never overlaps the result dialog.
        if (draft != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showRestoreDialog(draft);
                }
            });
        }
        dialog.show();
    }

    /**
     * Used when the picked URI yields no readable path.
     */
    private void showCantAccessNullPath() {
        showDatabaseImportResult(SkiDatabase.ImportStatus.CANT_ACCESS, "", null);
    }

    /**
     * Used when the picker result carries no URI.
     */
    private void showCantAccessNoData() {
        showDatabaseImportResult(SkiDatabase.ImportStatus.CANT_ACCESS, "", null);
    }

    private static void onFontSizeCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Asks for a link, then downloads and imports the file it points to. With the black theme, the
     * hint and input colors are set from the dark palette.
     */
    private void showLinkImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_import_link, null);
        builder.setView(dialogLayout);
        EditText filePathText = (EditText) dialogLayout.findViewById(R.id.import_link_edit);
        TextView hint = (TextView) dialogLayout.findViewById(R.id.import_link_hint);
        builder.setMessage("\n" + getString(R.string.import_link_message));
        builder.setTitle(getString(R.string.import_link));
        if (ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0)) == ColorTheme.BLACK) {
            hint.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
            filePathText.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
            filePathText.setHintTextColor(ContextCompat.getColor(this, R.color.settings_hint_dark));
            filePathText.setHighlightColor(ContextCompat.getColor(this, R.color.settings_text_dark));
            filePathText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.settings_text_dark), PorterDuff.Mode.SRC_IN);
        }
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filePathText.clearFocus();
                final String link = filePathText.getText().toString();

                // An empty link shows the enter-link message instead of starting a download.
                if (link.length() > 0) {
                    executor = Executors.newSingleThreadExecutor();
                    // Runs on the executor: it reports DOWNLOADING and downloads the file. On
                    // success, it marks the download complete and starts the GPX or database
                    // import task for the downloaded file; on failure, it closes the status dialog
                    // and shows the error.
                    importRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onImportStatus(app.elevation.TrackImporter.ImportStatus.DOWNLOADING);

                            app.elevation.TrackImporter downloader = new app.elevation.TrackImporter(link);
                            ImportResult result = downloader.importTrack(SettingsActivity.this, SettingsActivity.this);
                            // A successful download is routed by type: GPX files go to
                            // ImportGpxFilesTask and anything else to ImportDatabaseTask, and both
                            // tasks finish the status dialog themselves.
                            if (result.getStatus() == ImportResult.ResultCode.OK) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressFragment.updateState(app.elevation.TrackImporter.ImportStatus.DOWNLOAD_COMPLETE);
                                    }
                                });
                                if (result.isGpx()) {
                                    importGpxFile(result.getPath());
                                } else {
                                    importDatabaseFile(result.getPath());
                                }
                            } else {
                                runOnUiThread(() -> dismissStatusDialog());
                                showDownloadError(result);
                            }
                        }
                    };

                    // Show the status dialog and start the download after a short delay
                    Handler handler = new Handler(Looper.getMainLooper());
                    // After a 200 ms delay, the status dialog is shown before the job is
                    // submitted. The job's first step updates progressFragment, which must exist
                    // by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStatusDialog();
                            importFuture = executor.submit(importRunnable);
                        }
                    }, 200);

                } else {
                    showDownloadError(new ImportResult(ImportResult.ResultCode.ENTER_LINK, ""));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Posts to the main thread because it is called from the download job. It closes the loading
     * dialog and shows the message for the error code; codes not listed get a dialog with no
     * message.
     */
    private void showDownloadError(ImportResult downloadResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, getDialogTheme());
                switch (downloadResult.getStatus()) {
                    case CANNOT_CONNECT_TO_SERVER:
                    case INVALID_ARGUMENTS:
                        builder.setMessage(getString(R.string.import_err_cannot_connect));
                        break;
                    case FILE_NOT_FOUND:
                        builder.setMessage(getString(R.string.import_err_file_not_found));
                        break;
                    case ACCESS_DENIED:
                        builder.setMessage(getString(R.string.db_import_cant_access));
                        break;
                    case ENTER_LINK:
                        builder.setMessage(getString(R.string.import_link_message));
                        break;
                    default:
                        break;
                }
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
    }

    // ---- Permissions ----

    private boolean hasStoragePermission() {
        // Above API level 28, the check is skipped and true is returned; at 28 and below, the
        // write permission is checked.
        if (Build.VERSION.SDK_INT > 28) return true;
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- Database export ----

    private void exportDatabaseFile() {
        // With storage access, the user picks a destination through launchCreateDocument. Without
        // it, the permission is requested, and a grant starts ExportDatabaseTask instead.
        if (hasStoragePermission()) {
            if (hasStoragePermission()) {
                launchCreateDocument();
            } else {
                new ExportDatabaseTask().execute();
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storagePermissionRequest);
            Log.d("SkiTrackerDatabase", "Write storage permission not granted");
        }
    }

    // ---- Database import ----

    private void importDatabaseFile(File file) {
        // Keeps the running task in importDatabaseTask; the task itself drives the status dialog.
        importDatabaseTask = new ImportDatabaseTask().execute(file);
    }

    private void importGpxFile(File file) {
        importGpxTask = new ImportGpxFilesTask().execute(file);
    }

    /**
     * Creates the status fragment only when none exists. showNow adds it synchronously, so
     * progressFragment is attached before the download job first updates it, and it cannot be
     * cancelled by the user.
     */
    protected void showStatusDialog() {
        if (progressFragment == null) {
            progressFragment = new ProgressDialogFragment(this);
            progressFragment.setCancelable(false);
            progressFragment.showNow(getSupportFragmentManager(), "StatusDialog");
        }
    }

    /**
     * Called from the download job's thread; the state update is posted to the main thread.
     */
    @Override
    public void onImportStatus(app.elevation.TrackImporter.ImportStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressFragment.updateState(status);
            }
        });
    }

    /**
     * Dismisses and clears the fragment, so the next link import creates a new one.
     */
    protected void dismissStatusDialog() {
        if (progressFragment != null) {
            progressFragment.dismiss();
            progressFragment = null;
        }
    }

    /**
     * Builds a transparent, untitled, non-cancellable dialog from the loading layout, but only
     * when none is held.
     */
    protected void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.show();
        }
    }

    /**
     * Dismiss errors are swallowed, for example when the window is already gone. The field is
     * cleared in every case, so the next showProgressDialog creates a new dialog.
     */
    protected void dismissProgressDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            loadingDialog = null;
        }
    }

    // ---- Theme ----

    private void applyThemeColors() {
        // Colors the status bar, toolbar, option lists, panels, check boxes, text views and
        // navigation icon for the stored theme, and sets the theme label. Themes other than GOLD,
        // DARK and BLACK use the light colors, and applyTheme from the base class is called last
        // with the same theme.
        topPanel = findViewById(R.id.settings_top_panel);
        contentPanel = findViewById(R.id.settings_content_panel);
        ColorTheme theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        switch (theme) {
            // Gold uses the gold color for the bar, the selected options and the check boxes, and
            // the dark text color for plain option text.
            case GOLD: {
                Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_gold));

                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_gold));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_gold));
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                slopeUnitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_bar_gold));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                unitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_bar_gold));

                topPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_background_dark));
                contentPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_background_dark));
                TintUtils.tintCheckBoxes(contentPanel, ContextCompat.getColor(this, R.color.settings_bar_gold), true);
                TintUtils.tintTextViews(contentPanel, ContextCompat.getColor(this, R.color.settings_bar_gold), true);
                TintUtils.tintTextViews(contentPanel, ContextCompat.getColor(this, R.color.settings_text_dark), true);
                themeValueText.setText(R.string.theme_gold);
                tintToolbarIcon(R.color.settings_bar_text_gold);
                break;
            }
            // Dark uses the dark text color for both plain and selected options and for the check
            // boxes.
            case DARK: {
                Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));

                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_dark));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_dark));
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                slopeUnitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                unitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_text_dark));

                topPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_background_dark));
                contentPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_background_dark));
                TintUtils.tintCheckBoxes(contentPanel, ContextCompat.getColor(this, R.color.settings_text_dark), true);
                TintUtils.tintTextViews(contentPanel, ContextCompat.getColor(this, R.color.settings_text_dark), true);
                themeValueText.setText(R.string.theme_dark);
                tintToolbarIcon(R.color.settings_bar_text_dark);
                break;
            }
            // Black shares dark's text colors but paints both panels with the black bar color.
            case BLACK: {
                Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));

                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_black));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_dark));
                themeValueText.setText(R.string.theme_black);
                tintToolbarIcon(R.color.settings_bar_text_dark);

                topPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_bar_black));
                contentPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_bar_black));
                TintUtils.tintTextViews(contentPanel, ContextCompat.getColor(this, R.color.settings_text_dark), true);
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                slopeUnitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_dark));
                unitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_text_dark));

                TintUtils.tintCheckBoxes(contentPanel, ContextCompat.getColor(this, R.color.settings_text_dark), true);
                break;
            }
            // Light theme, and any theme not matched above.
            default: {
                Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));

                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_light));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_light));
                themeValueText.setText(R.string.theme_light);
                tintToolbarIcon(R.color.settings_bar_text_light);

                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_light));
                slopeUnitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_text_light));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, R.color.settings_text_light));
                unitsAdapter.setSelectedColor(ContextCompat.getColor(this, R.color.settings_text_light));
                topPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_background_light));
                contentPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_background_light));

                TintUtils.tintCheckBoxes(contentPanel, ContextCompat.getColor(this, R.color.settings_text_light), true);
                TintUtils.tintTextViews(contentPanel, ContextCompat.getColor(this, R.color.settings_text_light), true);
                break;
            }
        }
        applyTheme(theme);
    }

    /**
     * Sets the click listener on the given view and, recursively, on all its children.
     *
     * @param view     root view to begin with
     * @param listener listener to assign
     */
    private void setClickListenerRecursive(View view,
                                           View.OnClickListener listener) {
        // Children are handled before the group itself, so every descendant and the root receive
        // the same listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                setClickListenerRecursive(child, listener);
            }
        }
        view.setOnClickListener(listener);
    }

    /**
     * Updates the labels and check boxes of the data fields section according to the premium state.
     */
    private void updateCheckStates() {
        // Both flags come from the same pro access check. Locked features get the pro badge and a
        // 0.4 alpha on their boxes, and the location, GPS and watermark boxes are then resynced
        // from their preferences without their listeners acting.
        boolean premiumAltitude = SettingsPrefs.hasProAccess(this);
        boolean premiumGps = SettingsPrefs.hasProAccess(this);
        setLabelText(altitudeLabel, getString(R.string.share_data_altitude), premiumAltitude);
        setLabelText(maxSpeedLabel, getString(R.string.share_data_max_speed), premiumAltitude);
        setLabelText(locationLabel, getString(R.string.share_data_location), premiumGps);
        setLabelText(gpsLabel, getString(R.string.share_data_gps), premiumGps);
        setLabelText(watermarkLabel, getString(R.string.share_data_watermark), premiumGps);

        altitudeCheck.setAlpha(premiumAltitude ? 1.0f : 0.4f);
        maxSpeedCheck.setAlpha(premiumAltitude ? 1.0f : 0.4f);
        locationCheck.setAlpha(premiumGps ? 1.0f : 0.4f);
        gpsCheck.setAlpha(premiumGps ? 1.0f : 0.4f);
        watermarkCheck.setAlpha(premiumGps ? 1.0f : 0.4f);

        setCheckedSilently(locationCheck, SettingsPrefs.isAddLocation(this));
        setCheckedSilently(gpsCheck, SettingsPrefs.isAddGpsCoordinates(this));
        setCheckedSilently(watermarkCheck, SettingsPrefs.isAddWatermark(this));
    }

    /**
     * Sets the label text; labels of locked features get the premium marker.
     *
     * @param label          TextView to set
     * @param labelBasicText label text
     * @param premium        whether the feature is unlocked
     */
    private void setLabelText(TextView label, String labelBasicText, boolean premium) {
        if (premium) {
            label.setText(labelBasicText);
        } else {
            label.setText(SuperscriptSpan.appendProBadge(this, labelBasicText, true));
        }
    }

    /**
     * Changes the state of the check box without saving it to the preferences.
     *
     * @param checkBox   CheckBox to be modified
     * @param checkedNew new state of the check box
     */
    private void setCheckedSilently(
            CheckBox checkBox, boolean checkedNew) {
        // Returning when the state already matches avoids firing any listener. The flag is raised
        // around setChecked because CompoundButton calls its listener synchronously from
        // setChecked.
        if (checkBox.isChecked() == checkedNew)
            return;
        ignoreCheckChanges = true;
        checkBox.setChecked(checkedNew);
        ignoreCheckChanges = false;
    }

    /**
     * Refreshes views that depend on the unit system and notifies the wearable.
     */
    private void refreshUnitViews() {
        updateNotificationSummary();
        sendSettingsToWearable();
    }

    /**
     * Sends the selected unit system to the wearable.
     */
    private void sendSettingsToWearable() {
        // Each request goes to a new path ending in the current milliseconds, so every send is a
        // distinct data item rather than an update of the same one. setUrgent asks for immediate
        // delivery, and the outcome is only logged.
        int unitMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0);
        PutDataMapRequest mapRequest = PutDataMapRequest.create("/settings" + "/" + System.currentTimeMillis());
        mapRequest.getDataMap().putInt("com.rennenia.tracker.units.speed", unitMode);
        PutDataRequest request = mapRequest.asPutDataRequest();
        request.setUrgent();
        Wearable.getDataClient(this)
                .putDataItem(request)
                .addOnSuccessListener(dataItem -> logSettingsSent(dataItem))
                .addOnFailureListener(e -> logSettingsError(e));
    }

    private static void logSettingsSent(DataItem dataItem) {
        Log.d("Applib BaseActivity ", "Settings request sent to phone");
    }

    /**
     * Logs a failure to send the settings to the wearable.
     *
     * @param e error thrown
     */
    private static void logSettingsError(Exception e) {
        Log.e("Applib BaseActivity ", "Failed to send settings request", e);
    }

    /**
     * Shows the fast ride section when enabled, and the countdown row according to its setting.
     */
    private void updateFastRideViews() {
        // With fast ride on, the countdown row follows "fast_ride_countdown", which defaults to
        // on; with fast ride off, both rows are hidden.
        if (SettingsPrefs.isFastRideEnabled(this)) {
            fastRideRow.setVisibility(View.VISIBLE);
            int visibility = getSettings().getBoolean("fast_ride_countdown", true) ? View.VISIBLE : View.GONE;
            fastRideCountdownRow.setVisibility(visibility);
        } else {
            fastRideRow.setVisibility(View.GONE);
            fastRideCountdownRow.setVisibility(View.GONE);
        }
    }

    /**
     * Notification type 0 hides the repetition and speed rows. Any other type shows them, with the
     * repetition label and the speed text formatted in the current unit system (0 is metric,
     * anything else imperial).
     */
    private void updateNotificationSummary() {
        UnitSystem unitSystem = PreferenceManager
                .getDefaultSharedPreferences(this).getInt("units", 0) == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
        SharedPreferences prefs = AppUtils.getAppPreferences(this);
        int notificationType = prefs.getInt("notification_type", 0);
        notificationTypeValueText.setText(getResources().getStringArray(R.array.settings_notification_types)
                [NotificationHelper.NotificationType.fromIndex(notificationType).getType()]);
        if (notificationType == 0) {
            repetitionRow.setVisibility(View.GONE);
            speedRow.setVisibility(View.GONE);
        } else {
            int repetition = prefs.getInt("notification_repetition", 0);
            speedRow.setVisibility(View.VISIBLE);
            repetitionRow.setVisibility(View.VISIBLE);
            repetitionValueText.setText(getResources()
                    .getStringArray(R.array.settings_notification_repetitions)[NotificationHelper.RepeatInterval.fromIndex(repetition).getType()]);
            speedValueText.setText(NotificationHelper.getSpeedText(this, unitSystem, true));
        }
    }

    /**
     * Keeps the lowest code: starting from -1, the first code is always taken, and after that only
     * lower codes replace it. Calls with 11, 5 and 8 set 11, then 5, and leave 5 in place.
     */
    private void updateResultCode(int resultCode) {
        // Keep the lowest result code reported so far
        if (pendingResultCode == -1 || pendingResultCode > resultCode) {
            pendingResultCode = resultCode;
            setResult(resultCode);
        }
    }
}
