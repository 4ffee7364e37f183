package com.dranotia.skitracker.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.session.SkiSession;
import storage.SkiDatabase;
import wearstubs.LocalChannelClient;
import wearstubs.LocalDataClient;

/** The watch talks to the phone through the Data Layer: the local stand-ins carry its items and channels. */
@RunWith(RobolectricTestRunner.class)
public class SkiWearableListenerServiceTest {

    private Application app;
    private SkiWearableListenerService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocalDataClient.clear();
        service = Robolectric.buildService(SkiWearableListenerService.class).create().get();
    }

    /**
     * What the Data Layer hands the listener: changed items. Made without its constructor, whose DataHolder
     * can't be loaded under Robolectric's instrumentation (VerifyError); the listener only iterates it.
     */
    private static class Events extends DataEventBuffer {
        private List<DataEvent> events;

        private Events() {
            super(null);
        }

        static Events of(DataEvent... events) throws Exception {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Events buffer = (Events) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Events.class);
            buffer.events = Arrays.asList(events);
            return buffer;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Iterator<DataEvent> iterator() {
            return events.iterator();
        }
    }

    private static DataEvent changed(PutDataMapRequest request) {
        PutDataRequest put = request.asPutDataRequest();
        final DataItem item = new LocalDataClient.Item(put.getUri(), put.getData());
        return new DataEvent() {
            @Override public DataItem getDataItem() { return item; }
            @Override public int getType() { return DataEvent.TYPE_CHANGED; }
            @Override public DataEvent freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
    }

    private static DataMap reply(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (DataItem item : LocalDataClient.getPutItems()) {
                if (item.getUri().getPath().startsWith(prefix)) {
                    return DataMapItem.fromDataItem(item).getDataMap();
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void answersVersionAndSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("units", 1).commit();
        service.onDataChanged(Events.of(changed(PutDataMapRequest.create("/checkversion/1")),
                changed(PutDataMapRequest.create("/getinfo/2"))));

        DataMap version = reply("/getversion/");
        assertNotNull(version);
        assertEquals(59, version.getInt("com.rennenia.tracker.version"));
        DataMap settings = reply("/settings/");
        assertNotNull(settings);
        assertEquals(1, settings.getInt("com.rennenia.tracker.units.speed"));
    }

    @Test
    public void importsASessionSentFromTheWatchOnce() throws Exception {
        long id = 1733900000000L;
        JSONObject json = new JSONObject();
        json.put("id", id).put("maxSpeed", 55.0).put("avgSpeed", 20.0).put("distance", 300.0)
                .put("duration", 60000L).put("maxAltitude", 2000.0).put("minAltitude", 1900.0);
        JSONArray points = new JSONArray();
        for (int i = 0; i < 4; i++) {
            points.put(new JSONObject().put("lat", 47 + i * 0.001).put("lon", 11.0).put("ts", id + i * 10000L)
                    .put("alt", 2000 - i * 30).put("averageSpeed", 30.0).put("maxSpeed", 40.0).put("maxSpeedTime", id));
        }
        json.put("points", points);
        PutDataMapRequest request = PutDataMapRequest.create("/synchronize/" + id);
        request.getDataMap().putString("session_json", json.toString());

        service.onDataChanged(Events.of(changed(request)));
        DataMap confirmation = reply("/syncconfirmation/" + id);
        assertNotNull(confirmation);
        assertEquals(id, confirmation.getLong("com.rennenia.tracker.values.sessionid"));

        SkiDatabase db = SkiDatabase.getInstance(app);
        ArrayList routes = new ArrayList();
        for (int i = 0; i < 100 && routes.size() < 4; i++) {
            Thread.sleep(20);
            routes = db.getRoutesForSession(id);
        }
        assertEquals(4, routes.size());
        SkiSession session = db.loadSkiSession(id);
        assertNotNull(session);
        // re-analysed from the points: top speed and verticals come from them
        assertEquals(40f, session.getMaxSpeed(), 0.01f);
        assertEquals(90f, session.getVerticalDownhill(), 0.5f);

        // sent again: confirmed again, stored once
        LocalDataClient.clear();
        service.onDataChanged(Events.of(changed(request)));
        assertNotNull(reply("/syncconfirmation/" + id));
        Thread.sleep(200);
        assertEquals(4, db.getRoutesForSession(id).size());
    }

    @Test
    public void receivesADatabaseFileOnAChannel() throws Exception {
        byte[] data = "SQLite format 3\0 watch database".getBytes("UTF-8");
        ChannelClient.Channel channel = LocalChannelClient.open("watch-node", "/file/db", data);
        service.onChannelOpened(channel);

        File dir = new File(app.getCacheDir(), "images");
        File[] files = null;
        for (int i = 0; i < 100 && !LocalChannelClient.isClosed(channel); i++) {
            Thread.sleep(20);
        }
        files = dir.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("wearos-db-") && files[0].getName().endsWith(".db"));
        assertArrayEquals(data, Files.readAllBytes(files[0].toPath()));
        assertTrue(LocalChannelClient.isClosed(channel));
    }
}
