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
 * Saves the cut made in SessionCutActivity, which hands over through TripSelection: session 0 and points 0
 * are the original, session 1 the cut part, the indexes its first and last point. The cut is saved as a new
 * session next to the original, or replaces the original.
 */
public class SaveSessionActivity extends BaseActivity {

    private TripSelection selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_session);
        selection = TripSelection.getInstance(this);
        SkiSession cut = selection.getItem(1);
        if (cut == null) {
            finish();
            return;
        }
        showSession(cut, R.id.save_name, R.id.save_distance, R.id.save_duration);
        findViewById(R.id.save_new_button).setOnClickListener(v -> save(true));
        findViewById(R.id.save_replace_button).setOnClickListener(v -> save(false));
    }

    private void showSession(SkiSession session, int nameId, int distanceId, int durationId) {
        ((TextView) findViewById(nameId)).setText(session.getSessionName());
        ((TextView) findViewById(distanceId)).setText(new UnitsFormatter(this).getFormattedDistance(session.getTotalDistance()));
        ((TextView) findViewById(durationId)).setText(DateUtils.formatElapsedTime(session.getActivityTime() / 1000));
    }

    private void save(boolean saveNewSession) {
        SessionUtils.cutSession(this, selection.getItem(0), selection.getGroup(0), selection.getItem(1).getSessionName(),
                selection.getStartIndex(), selection.getEndIndex(), saveNewSession);
        selection.clear();
        setResult(RESULT_OK);
        finish();
    }
}
