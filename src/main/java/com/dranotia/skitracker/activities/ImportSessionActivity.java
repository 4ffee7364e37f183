package com.dranotia.skitracker.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.stats.VisitRecalculator;
import com.dranotia.skitracker.utils.TrackImporter;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.session.ui.ActivitySelectAdapter;
import storage.SkiDatabase;

/**
 * Review of imported sessions before they are saved: the settings screen leaves the sessions read from the
 * files in pendingSessions (app.session.ImportResult items) and their pause segments in pendingSegmentGroups.
 */
public class ImportSessionActivity extends BaseActivity implements ActivitySelectAdapter.ItemCheckListener {

    public enum ImportResult {
        SUCCESS, EMPTY, FAILED, CANT_ACCESS, FILE_CORRUPTED
    }

    public static List pendingSessions;
    public static List pendingSegmentGroups;

    private ActivitySelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_session);
        RecyclerView list = findViewById(R.id.import_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActivitySelectAdapter(pendingSessions != null ? pendingSessions : new ArrayList(), this);
        list.setAdapter(adapter);
        findViewById(R.id.import_save).setOnClickListener(v -> saveChecked());
        onItemChecked(0, true);
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        findViewById(R.id.import_save).setEnabled(!adapter.getCheckedItems().isEmpty());
    }

    private void saveChecked() {
        SkiDatabase database = SkiDatabase.getInstance(this);
        List checked = adapter.getCheckedItems();
        for (Object item : checked) {
            app.session.ImportResult imported = (app.session.ImportResult) item;
            database.insertSkiSession(imported.session);
            for (Object point : imported.points) {
                database.insertRoutePoint((app.session.RoutePoint) point);
            }
        }
        if (pendingSegmentGroups != null) {
            TrackImporter.saveSegmentGroups(this, pendingSegmentGroups);
        }
        for (Object item : checked) {
            VisitRecalculator.recalculateSession(this, ((app.session.ImportResult) item).session.getSessionId());
        }
        pendingSessions = null;
        pendingSegmentGroups = null;
        setResult(RESULT_OK);
        finish();
    }
}
