package com.dranotia.skitracker.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.dranotia.exalocation.utils.UnitsFormatter;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SessionUtils;
import com.dranotia.skitracker.utils.TripSelection;

import app.base.BaseActivity;
import app.session.SkiSession;

/**
 * Saves the split made in SessionCutActivity, which hands over through TripSelection: session 0 and points 0
 * are the original, sessions 1 and 2 the two parts, the start index the last point of the first part. Both
 * parts are saved as new sessions; the original is kept or removed.
 */
public class SaveDoubleSessionActivity extends BaseActivity {

    private TripSelection selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_double_session);
        selection = TripSelection.getInstance(this);
        SkiSession first = selection.getItem(1);
        SkiSession second = selection.getItem(2);
        if (first == null || second == null) {
            finish();
            return;
        }
        showSession(first, R.id.save_name, R.id.save_distance, R.id.save_duration);
        showSession(second, R.id.save_name_2, R.id.save_distance_2, R.id.save_duration_2);
        findViewById(R.id.save_new_button).setOnClickListener(v -> save(false));
        findViewById(R.id.save_replace_button).setOnClickListener(v -> save(true));
    }

    private void showSession(SkiSession session, int nameId, int distanceId, int durationId) {
        ((TextView) findViewById(nameId)).setText(session.getSessionName());
        ((TextView) findViewById(distanceId)).setText(new UnitsFormatter(this).getFormattedDistance(session.getTotalDistance()));
        ((TextView) findViewById(durationId)).setText(DateUtils.formatElapsedTime(session.getActivityTime() / 1000));
    }

    private void save(boolean removeOld) {
        SessionUtils.divideSession(this, selection.getItem(0), selection.getGroup(0), selection.getItem(1).getSessionName(),
                selection.getItem(2).getSessionName(), selection.getStartIndex(), removeOld);
        selection.clear();
        setResult(RESULT_OK);
        finish();
    }
}
