package com.dranotia.skitracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.session.ImportResult;
import app.session.RoutePoint;
import app.session.SkiSession;
import common.ValuePair;
import storage.SkiDatabase;

@RunWith(RobolectricTestRunner.class)
public class TrackImportExportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void gpxAndTcxFilesBecomeSessionsWithTheirPoints() throws IOException {
        File gpx = write("run.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"Strava\"><trk><name>Kitz</name><trkseg>"
                + "<trkpt lat=\"47.4500\" lon=\"12.3900\"><ele>1700</ele><time>2024-01-05T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"47.4490\" lon=\"12.3910\"><ele>1650</ele><time>2024-01-05T10:00:10Z</time></trkpt>"
                + "<trkpt lat=\"47.4480\" lon=\"12.3920\"><ele>1600</ele><time>2024-01-05T10:00:20Z</time></trkpt>"
                + "</trkseg></trk></gpx>");
        File tcx = write("lap.tcx", "<?xml version=\"1.0\"?><TrainingCenterDatabase><Activities><Activity Sport=\"Other\">"
                + "<Id>2024-02-01T09:00:00Z</Id><Lap StartTime=\"2024-02-01T09:00:00Z\"><Track>"
                + "<Trackpoint><Time>2024-02-01T09:00:00Z</Time><Position><LatitudeDegrees>46.0</LatitudeDegrees>"
                + "<LongitudeDegrees>7.7</LongitudeDegrees></Position><AltitudeMeters>2500</AltitudeMeters></Trackpoint>"
                + "<Trackpoint><Time>2024-02-01T09:00:30Z</Time><Position><LatitudeDegrees>46.001</LatitudeDegrees>"
                + "<LongitudeDegrees>7.7</LongitudeDegrees></Position><AltitudeMeters>2450</AltitudeMeters></Trackpoint>"
                + "</Track></Lap></Activity></Activities></TrainingCenterDatabase>");

        TrackImporter importer = new TrackImporter(context, Arrays.asList(gpx, tcx));
        List results = importer.importFiles();

        assertEquals(2, results.size());
        ImportResult run = (ImportResult) results.get(0);
        assertEquals("Kitz", run.session.getSessionName());
        assertEquals(3, run.points.size());
        assertEquals(1704448800000L, ((RoutePoint) run.points.get(0)).getTime());
        assertEquals(20000L, run.session.getActivityTime());
        assertEquals(1700f, run.session.getMaxAltitude(), 0.01f);
        assertEquals(1600f, run.session.getMinAltitude(), 0.01f);
        assertTrue(run.session.getTotalDistance() > 250 && run.session.getTotalDistance() < 300);

        ImportResult lap = (ImportResult) results.get(1);
        assertEquals(2, lap.points.size());
        assertEquals(2450.0, ((RoutePoint) lap.points.get(1)).getElevation(), 0.01);
        assertEquals(13.3f, ((RoutePoint) lap.points.get(1)).getAverageSpeed(), 0.1f); // 111 m in 30 s, in km/h as GPX's
        assertNull(importer.getFailedImports());
    }

    @Test
    public void biketrackerPartsOfOneTrackAreJoinedAndOtherTracksStayApart() throws IOException {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"Biketracker\">");
        String[] names = {"<name>Ski_pt1</name>", "<name>Ski_pt2</name>", "<name>Morning Ski</name>", ""};
        for (int i = 0; i < names.length; i++) {
            gpx.append("<trk>").append(names[i]).append("<trkseg>");
            for (int j = 0; j < 2; j++) {
                gpx.append("<trkpt lat=\"47.45").append(j).append("\" lon=\"12.39\"><ele>1700</ele><time>2024-01-0")
                        .append(i + 1).append("T10:00:").append(j).append("0Z</time></trkpt>");
            }
            gpx.append("</trkseg></trk>");
        }
        File file = write("bike.gpx", gpx.append("</gpx>").toString());

        List results = new TrackImporter(context, Collections.singletonList(file)).importFiles();

        assertEquals(3, results.size());
        assertEquals(4, ((ImportResult) results.get(0)).points.size());
    }

    @Test
    public void aFileWithBrokenValuesIsReportedAsFailed() throws IOException {
        File bad = write("bad.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"x\"><trk><name>Bad</name><trkseg>"
                + "<trkpt lat=\"47.45\" lon=\"12.39\"><ele>1700</ele><time>1970-01-01T00:00:05Z</time></trkpt>"
                + "</trkseg></trk></gpx>");

        TrackImporter importer = new TrackImporter(context, Collections.singletonList(bad));

        assertNull(importer.importFiles());
        ValuePair failure = (ValuePair) importer.getFailedImports().get(0);
        assertEquals(bad.getAbsolutePath(), failure.first);
        assertEquals(Collections.singletonList(ImportResult.ImportError.INVALID_TIME), failure.second);
    }

    @Test
    public void anExportedSessionImportsBackToTheSamePoints() throws Exception {
        SkiDatabase database = SkiDatabase.getInstance(context);
        long id = 1704448800000L;
        database.insertSkiSession(new SkiSession(id, "Export me", "", 0, 0f, 0f, 0f, 0f, 0f, 0L, 0L, 0L, 0L, 0f, 0f,
                0, 0, 0, 0f, 0f, 0f, 0, 0L));
        for (int i = 0; i < 5; i++) {
            database.insertRoutePoint(new RoutePoint(id, 47.4512 - i * 0.0011, 12.3876 + i * 0.0007, id + i * 5000L,
                    1800 - i * 12.5, 0f, 0f, 0L, 0));
        }
        final ArrayList<RoutePoint> saved = database.getRoutesForSessionAsc(id);

        final String[] exported = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        GpxExporter.Track track = new GpxExporter.Track() {
            public String getName() {
                return "Export me";
            }

            public GpxExporter.TrackPoint[] getPoints() {
                return saved.toArray(new GpxExporter.TrackPoint[0]);
            }
        };
        new GpxExporter().exportTracks(context, new ArrayList<>(Collections.singletonList(track)), new GpxExporter.ExportListener() {
            public void onExportSuccess(int responseCode, String gpx) {
                exported[0] = gpx;
                done.countDown();
            }

            public void onExportError(int responseCode, File file) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(exported[0]);

        List results = new TrackImporter(context, Collections.singletonList(write("exported.gpx", exported[0]))).importFiles();
        ImportResult back = (ImportResult) results.get(0);
        assertEquals("Export me", back.session.getSessionName());
        assertEquals(saved.size(), back.points.size());
        for (int i = 0; i < saved.size(); i++) {
            RoutePoint original = saved.get(i);
            RoutePoint imported = (RoutePoint) back.points.get(i);
            assertEquals(original.getLatitude(), imported.getLatitude(), 0.00005);
            assertEquals(original.getLongitude(), imported.getLongitude(), 0.00005);
            assertEquals(original.getElevation(), imported.getElevation(), 0.001);
            assertEquals(original.getTime(), imported.getTime());
        }
    }

    private File write(String name, String content) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }
}
