package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.TrackImporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;

import storage.SkiDatabase;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportSessionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeDatabase() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void importedFilesAreListedAndOnlyTheCheckedOnesSaved() throws Exception {
        File gpx = write("run.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"x\"><trk><name>Kitz</name><trkseg>"
                + "<trkpt lat=\"47.4500\" lon=\"12.3900\"><ele>1700</ele><time>2024-01-05T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"47.4490\" lon=\"12.3910\"><ele>1650</ele><time>2024-01-05T10:00:10Z</time></trkpt>"
                + "</trkseg></trk></gpx>");
        File tcx = write("lap.tcx", "<?xml version=\"1.0\"?><TrainingCenterDatabase><Activities><Activity Sport=\"Other\">"
                + "<Id>2024-02-01T09:00:00Z</Id><Lap StartTime=\"2024-02-01T09:00:00Z\"><Track>"
                + "<Trackpoint><Time>2024-02-01T09:00:00Z</Time><Position><LatitudeDegrees>46.0</LatitudeDegrees>"
                + "<LongitudeDegrees>7.7</LongitudeDegrees></Position><AltitudeMeters>2500</AltitudeMeters></Trackpoint>"
                + "<Trackpoint><Time>2024-02-01T09:00:30Z</Time><Position><LatitudeDegrees>46.001</LatitudeDegrees>"
                + "<LongitudeDegrees>7.7</LongitudeDegrees></Position><AltitudeMeters>2450</AltitudeMeters></Trackpoint>"
                + "</Track></Lap></Activity></Activities></TrainingCenterDatabase>");
        // what the settings screen hands on after reading the files
        ImportSessionActivity.pendingSessions = new TrackImporter(context, Arrays.asList(gpx, tcx)).importFiles();

        ImportSessionActivity screen = Robolectric.buildActivity(ImportSessionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.import_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        CheckBox second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.normalcheckBox);
        second.performClick();
        screen.findViewById(R.id.import_save).performClick();

        SkiDatabase database = SkiDatabase.getInstance(context);
        assertNotNull(database.loadSkiSession(1704448800000L));
        assertEquals(2, database.getRoutesForSessionAsc(1704448800000L).size());
        assertNull(database.loadSkiSession(1706778000000L));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    private File write(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }
}
