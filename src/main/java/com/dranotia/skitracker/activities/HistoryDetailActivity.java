package com.dranotia.skitracker.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dranotia.exalocation.utils.UnitsFormatter;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.dranotia.skitracker.R;

import app.base.BaseActivity;
import app.session.SkiSession;
import storage.SkiDatabase;

/** The values of one saved session; started from the history list with its "sessionId". */
public class HistoryDetailActivity extends BaseActivity {

    private SkiSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        byte[] image = getIntent().getByteArrayExtra("animImage");
        if (image != null) {
            ((ImageView) findViewById(R.id.detail_image)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }

        session = SkiDatabase.getInstance(this).loadSkiSession(getIntent().getLongExtra("sessionId", -1));
        if (session == null) {
            finish();
            return;
        }
        showSession();
    }

    private void showSession() {
        UnitsFormatter formatter = new UnitsFormatter(this);
        setTitle(session.getSessionName());
        setText(R.id.detail_name, session.getSessionName());
        setText(R.id.detail_date, DateUtils.formatDateTime(this, session.getSessionId(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        setText(R.id.detail_distance, formatter.getFormattedDistance(session.getTotalDistance()));
        setText(R.id.detail_duration, DateUtils.formatElapsedTime(session.getActivityTime() / 1000));
        setText(R.id.detail_ski_time, DateUtils.formatElapsedTime(session.getSkiTime() / 1000));
        setText(R.id.detail_max_speed, formatter.getFormattedSpeed(session.getMaxSpeed()));
        setText(R.id.detail_avg_speed, formatter.getFormattedSpeed(session.getAvgSpeed()));
        setText(R.id.detail_max_altitude, formatter.getFormattedAltitude(session.getMaxAltitude()));
        setText(R.id.detail_min_altitude, formatter.getFormattedAltitude(session.getMinAltitude()));
        setText(R.id.detail_vertical, new UnitFormatter(this).formatDistance(session.getVerticalDownhill()));
        setText(R.id.detail_runs, String.valueOf(session.getNumOfRuns()));
        setText(R.id.detail_lifts, String.valueOf(session.getNumOfLifts()));
    }

    private void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
