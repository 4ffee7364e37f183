/*
 * Turns GPX and TCX files into ski sessions with timed route points. importFiles picks a format by
 * file suffix and parses the file. Each GPX track, each group of related Biketracker tracks, or
 * each TCX lap becomes one session. Every point is checked for sentinel coordinates, elevation and
 * epoch time, then gets a point-to-point speed before SessionUtils analyses the session. Failures
 * gather in failedImports, and any failure makes importFiles return null. Pause ranges for
 * Biketracker sessions accumulate in segmentGroups; saveSegmentGroups writes them only after the
 * session's points are stored.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.location.Location;

import gpx.GpxFile;
import gpx.GpxPoint;
import gpx.GpxPointData;
import gpx.GpxSegment;
import gpx.GpxTrack;
import gpxparser.GpxParser;
import imports.ImportFailure;
import app.session.ImportResult;
import app.session.PausePoint;
import app.session.RoutePoint;
import app.session.SkiSession;
import tcx.TcxActivity;
import tcx.TcxDocument;
import tcx.TcxLap;
import tcx.TcxTrack;
import tcx.TcxTrackpoint;
import tcxparser.TcxParser;

import storage.SkiDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class TrackImporter {

  /**
   * Chosen only from the file name suffix.
   */
  public enum FileFormat {
    FILE_FORMAT_GPX, FILE_FORMAT_TCX, FILE_FORMAT_UNKNOWN
  }

  /**
   * The id is what setImported stores on a session; unrecognised creators map to 100.
   */
  public enum ImportSource {

    IMPORT_NATIVE(0),
    IMPORT_ENDOMONDO(1),
    IMPORT_STRAVA(2),
    IMPORT_SKITRACKER(3),
    IMPORT_BIKETRACKER(4),
    IMPORT_WEAROS(5),
    IMPORT_UNKNOWN(100);

    int id;

    ImportSource(int id){
      this.id = id;
    }

    public int getId(){return id;}
  }

  /**
   * Index range into a session's stored route points, marking a pause between the points at
   * startIndex and endIndex.
   */
  public static class Segment{
    public long trackId;
    public int startIndex;
    public int endIndex;
  }

  private final Context context;

  /**
   * List of lists of Segment, one inner list per Biketracker session; only ever added to, so it
   * grows across importFiles calls on the same instance.
   */
  private final List segmentGroups;
  private final List files;
  /**
   * Replaced by a fresh list at the start of each importFiles call.
   */
  private ArrayList failedImports;

  /**
   * Latitude, longitude or elevation at or below this value is rejected as invalid.
   */
  private final int invalidValue = -9999;

  public TrackImporter(Context context,
                       List files) {
    this.files = files;
    this.segmentGroups = new ArrayList();
    this.context = context;
  }

  /**
   * endSegIndex sums size-1 over the segments seen so far; odd segments open a group whose
   * startIndex is that segment's own size-1, and the next even segment sets endIndex. Example,
   * sizes 5, 4, 6: i=0 gives 4 and no group yet; i=1 gives 7 and start 3; i=2 gives 12 and end 13.
   */
  private void buildSegments(SkiSession track, GpxTrack gpx){
    List segmentsList = new ArrayList();
    Segment sGroup = null;
    int endSegIndex = 0;

    for (int i=0; i<gpx.getSegments().size(); i++) {
      endSegIndex +=  (gpx.getSegments().get(i).getPoints().size() -1);
      if (i%2==0){
        if (sGroup!=null){
          sGroup.endIndex = endSegIndex+1;
          segmentsList.add(sGroup);
        }
      }
      else {
        sGroup = new Segment();
        sGroup.trackId = track.getSessionId();
        sGroup.startIndex = gpx.getSegments().get(i).getPoints().size()-1;
        segmentsList.add(sGroup);
      }
    }

    segmentGroups.add(segmentsList);
  }

  /**
   * Expects the session's route points to be in the database already, since indices are looked up
   * there. The track id comes from the first segment of each group. Indices past the end are
   * clamped to the last point, and each PausePoint gets the end point's time and the start point's
   * time.
   */
  public static void saveSegmentGroups(Context context, List segmentGroups){
    for (List segments : (List<List>) segmentGroups){
      if (segments!=null&&segments.size()>0) {
        SkiDatabase db = SkiDatabase.getInstance(context);
        List<RoutePoint> points = db.getRoutesForSession(((Segment)segments.get(0)).trackId);
        for (Object o : segments) {
          Segment segment = (Segment) o;
          int end  = segment.endIndex;
          int start = segment.startIndex;
          if (end>=points.size())
            end = points.size()-1;
          if (start>=points.size())
            start = points.size()-1;
          db.updatePausePoint(new PausePoint(segment.trackId, points.get(end).getSessionId(), points.get(end).getTime(), points.get(start).getTime()));
        }
      }
    }
  }

  /**
   * Substring tests on the creator run in a fixed order and the first match wins, so a creator
   * naming both Strava and SkiTracker counts as Strava.
   */
  private ImportSource detectSource(GpxFile file){
    if (file.getCreator().contains("Endomondo"))
      return ImportSource.IMPORT_ENDOMONDO;
    else if (file.getCreator().contains("Strava"))
      return ImportSource.IMPORT_STRAVA;
    else if (file.getCreator().contains("SkiTracker"))
      return ImportSource.IMPORT_SKITRACKER;
    else if (file.getCreator().contains("Biketracker"))
      return ImportSource.IMPORT_BIKETRACKER;
    else
      return ImportSource.IMPORT_UNKNOWN;
  }

  /**
   * A "_pt" name loses its last four characters, e.g. "Ride_pt1" becomes "Ride"; id -1 marks the
   * session as unassigned until its first point is read.
   */
  private SkiSession createSessionFromTrack(GpxTrack track) {
    String name = track.getName();

    if (name ==null)
      name = "session name";
    if (name.contains("_pt"))
      name = name.substring(0,name.length()-4);
    return new SkiSession(-1L,
          name,
          "",
          0,
          0.0f,
          0.0f,
          0.0f,
          0.0f,
          0.0f, 0L,
          0L, 0L,
          0L, 0.0f,
          0.0f, null,
          0,
          0,
          0,
          0.0f,
          0.0f,
          0.0f,
          0,
          0,
          null
          );
  }

  /**
   * The session is named after the activity's start time, since TCX activities carry no track name
   * here.
   */
  private SkiSession createSessionFromTcxActivity(TcxActivity activity) {
    return new SkiSession(-1L,
        formatDateTime(activity.getStartTime().getMillis()),
        "",
        0,
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f, 0L,
        0L, 0L,
        0L, 0.0f,
        0.0f, null,
        0,
        0,
        0,
        0.0f,
        0.0f,
        0.0f,
        0,
        0,
        null
    );
  }


  /**
   * Medium date in the default locale followed by a 24-hour time.
   */
  private String formatDateTime(long millis) {
    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    DateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    return df.format(millis) + " " + tf.format(millis);
  }

  /**
   * Groups tracks by the base name before "_pt", so "Ride", "Ride_pt1" and "Ride_pt2" end up in
   * one list. The inner loop removes matches from allTracks, including the current track, which
   * always matches itself. Because this invalidates the outer iterator, it is recreated, and every
   * pass shrinks the list until it is empty. A null name, or one that split leaves empty such as
   * "_pt", forms a group of its own.
   */
  private List groupRelatedSessions(List tracks) {
    List allTracks = new ArrayList(tracks);
    String name;
    List groupedTracks = new ArrayList();

    if (allTracks.size()>0) {
      Iterator itr = allTracks.iterator();
      while (itr.hasNext()) {
        GpxTrack track = (GpxTrack)itr.next();
        name = track.getName();
        String[] names = name == null ? new String[0] : name.split("_pt");
        if (names.length == 0) {
          List t = new ArrayList();
          t.add(track);
          groupedTracks.add(t);
          itr.remove();
          itr = allTracks.iterator();
        }
        else {
          name = names[0];
          List groupTracks = new ArrayList();
          Iterator itr2 = allTracks.iterator();
          while (itr2.hasNext()) {
            GpxTrack trackn = (GpxTrack) itr2.next();
            if (trackn.getName() != null && (trackn.getName().equals(name) || trackn.getName().startsWith(name + "_pt"))) {
              groupTracks.add(trackn);
              itr2.remove();
              itr = allTracks.iterator();
            }
          }
          groupedTracks.add(groupTracks);
        }
      }
    }
    return groupedTracks;
  }

  /**
   * Location.distanceBetween writes the distance in metres into result[0].
   */
  private float distanceMeters(double lat1, double lon1, double lat2, double lon2) {
    float[] result = new float[1];
    Location.distanceBetween(lat1, lon1, lat2, lon2, result);
    return result[0];
  }

  /**
   * The match is case-sensitive, so ".GPX" counts as unknown and importFiles skips the file
   * without recording a failure.
   */
  private FileFormat detectFileFormat(File file) {
    if (file.getName().endsWith(".gpx"))
      return FileFormat.FILE_FORMAT_GPX;
    else if (file.getName().endsWith(".tcx"))
      return FileFormat.FILE_FORMAT_TCX;
    else
      return FileFormat.FILE_FORMAT_UNKNOWN;
  }

  /**
   * Merges one group of related tracks into a single session named after the group's first track.
   * Tracks are ordered by their first timestamp and points within each segment by time, and all
   * points go into one list. Per-segment copies are kept for analyzeSegments. The first invalid
   * point aborts the whole group with an error-only result, while a point that throws is printed
   * and skipped.
   */
  private ImportResult importGroupedSessions(List tracks, ImportSource importSource) {
    SkiSession session = createSessionFromTrack((GpxTrack) tracks.get(0));
    session.setImported(importSource.getId());
    long millis = System.currentTimeMillis();
    session.setImportTime(millis);

    ArrayList<RoutePoint> routePoints = new ArrayList<>();
    ArrayList<ArrayList<RoutePoint>> perSegRoutePoints = new ArrayList<>();
    ArrayList<ImportResult.ImportError> errors = new ArrayList<>();

    ArrayList<RoutePoint> segmentPointList;

    boolean isCreatorBiketracker = false;

    if (importSource == ImportSource.IMPORT_BIKETRACKER)
      isCreatorBiketracker = true;

    ArrayList allTracks = new ArrayList(tracks);
    sortSessionsByStart(allTracks);

    Iterator itr = allTracks.iterator();

    while (itr.hasNext()) {
      GpxTrack gpxTrack = (GpxTrack)itr.next();
      for (GpxSegment gpxSegment : gpxTrack.getSegments()) {
        if (isCreatorBiketracker)
          segmentPointList = new ArrayList<>();
        else
          segmentPointList = null;
        ArrayList allSegTrackPoints = new ArrayList(gpxSegment.getPoints());
        sortTrackPointsByTime(allSegTrackPoints);
        Iterator pointItr = allSegTrackPoints.iterator();
        while (pointItr.hasNext()) {
          // The session id is fixed from the first point's timestamp; findFreeId picks it from
          // that time.
          GpxPointData gpxPoint = (GpxPoint)pointItr.next();
          if (session.getSessionId()==-1)
            session.setSessionId(SessionUtils.findFreeId(context, gpxPoint.getTimestamp().getMillis()));

          try {
            if (gpxPoint.getLatitude() <= invalidValue)
              errors.add(ImportResult.ImportError.INVALID_LATITUDE);
            if (gpxPoint.getLongitude() <= invalidValue)
              errors.add(ImportResult.ImportError.INVALID_LONGITUDE);
            if (gpxPoint.getElevation() <= invalidValue)
              errors.add(ImportResult.ImportError.INVALID_ALTITUDE);
            // A year of 1970 is taken as a missing timestamp at the epoch.
            if (gpxPoint.getTimestamp().getCalendar().getYear() == 1970)
              errors.add(ImportResult.ImportError.INVALID_TIME);
            // errors is never cleared, so one bad point ends the import with nothing saved.
            if (errors.size() > 0) {
              return new ImportResult(null, null, null, errors);
            }

            RoutePoint routePoint = new RoutePoint(session.getSessionId(),
                gpxPoint.getLatitude(),
                gpxPoint.getLongitude(),
                gpxPoint.getTimestamp().getMillis(),
                gpxPoint.getElevation(),
                0.0f,
                0.0f,
                0L,
                0);
            if (isCreatorBiketracker)
              segmentPointList.add(routePoint);
            routePoints.add(routePoint);
          }
          catch (Exception e){
            e.printStackTrace();
          }
        }
         if (isCreatorBiketracker){
           sortPointsByTime(segmentPointList);
           perSegRoutePoints.add(segmentPointList);
         }
      }
    }

    // A group with no usable points yields null, which importFiles skips silently.
    if (routePoints.size()==0)
      return null;

    // Speed between consecutive points, e.g. 50 m over 5 s is 10 m/s, then 36 km/h; equal
    // timestamps divide by zero and become 0. The first point keeps speed 0.
    for (int i=1; i < routePoints.size(); i++) {
      float speed = distanceMeters(
          routePoints.get(i - 1).getLatitude(),
          routePoints.get(i - 1).getLongitude(),
          routePoints.get(i).getLatitude(),
          routePoints.get(i).getLongitude())
          / Math.abs((routePoints.get(i).getTime() - routePoints.get(i - 1).getTime()) / 1000.0f);
      if (Float.isInfinite(speed) || Float.isNaN(speed)) {
        speed = 0.0f;
      }
      speed *= 3.6f; // m/s to km/h
      routePoints.get(i).setAverageSpeed(speed);
      routePoints.get(i).setMaxSpeed(speed);
    }

    // Each track's first segment adds size-1 to the running index, and the pause is set between
    // that index and the next. Example, first segments of 10 and 8 points: the pauses are 9 to 10
    // and 16 to 17. Every track needs at least one segment.
    if (isCreatorBiketracker){
      List segmentsList = new ArrayList();
      Segment sGroup;
      int endSegIndex = 0;

      for (int i=0; i<allTracks.size(); i++) {
        endSegIndex +=  (((GpxTrack)allTracks.get(i)).getSegments().get(0).getPoints().size() -1);
        sGroup = new Segment();
        sGroup.trackId = session.getSessionId();
        sGroup.endIndex = endSegIndex+1;
        sGroup.startIndex = endSegIndex;
        segmentsList.add(sGroup);
      }

      segmentGroups.add(segmentsList);
    }

    // Activity time spans the first to the last point in list order.
    if (routePoints.size()>=2)
      session.setActivityTime(routePoints.get(routePoints.size()-1).getTime()-routePoints.get(0).getTime());

    ImportResult result;
    // Biketracker groups are analysed per segment, all others as one list.
    if (importSource == ImportSource.IMPORT_BIKETRACKER)
      result = SessionUtils.analyzeSegments(context, session, perSegRoutePoints);
    else
      result = SessionUtils.analyzeSession(context, session, routePoints);

    return result;
  }

  /**
   * Imports one GPX track as one session, applying the same validation as the grouped import.
   * Segments are only recorded for a Biketracker track with more than one segment. Points are
   * sorted by time after their timestamps are read, so speeds use chronological pairs.
   */
  private ImportResult importSession(GpxTrack track, ImportSource importSource) {
    SkiSession session = createSessionFromTrack(track);
    session.setImported(importSource.getId());
    long millis = System.currentTimeMillis();
    session.setImportTime(millis);

    ArrayList<ImportResult.ImportError> errors = new ArrayList<>();
    // Index passed to getTimestampAt; it rises only after a point is added, so skipped points do
    // not advance it.
    long i = 0;
    boolean isCreatorBiketracker = false;

    ArrayList<RoutePoint> routePoints = new ArrayList<>();

    if (track.getSegments().size()>1 && importSource == ImportSource.IMPORT_BIKETRACKER)
      isCreatorBiketracker = true;

    for (GpxSegment gpxSegment : track.getSegments()) {
      for (GpxPointData gpxPoint : gpxSegment.getPoints()) {
        if (session.getSessionId()==-1)
          session.setSessionId(SessionUtils.findFreeId(context, gpxPoint.getTimestamp().getMillis()));

        try {
          if (gpxPoint.getLatitude() <= invalidValue)
            errors.add(ImportResult.ImportError.INVALID_LATITUDE);
          if (gpxPoint.getLongitude() <= invalidValue)
            errors.add(ImportResult.ImportError.INVALID_LONGITUDE);
          if (gpxPoint.getElevation() <= invalidValue)
            errors.add(ImportResult.ImportError.INVALID_ALTITUDE);
          if (gpxPoint.getTimestamp().getCalendar().getYear() == 1970)
            errors.add(ImportResult.ImportError.INVALID_TIME);
          if (errors.size() > 0)
            return new ImportResult(null, null, null, errors);

          RoutePoint routePoint = new RoutePoint(session.getSessionId(),
              gpxPoint.getLatitude(),
              gpxPoint.getLongitude(),
              gpxPoint.getTimestampAt(i).getMillis(),
              gpxPoint.getElevation(),
              0.0f,
              0.0f,
              0L,
              0);

          routePoints.add(routePoint);

          i++;
        }
        catch (Exception e){
            e.printStackTrace();
        }
      }
    }

    sortPointsByTime(routePoints);

    if (routePoints.size()==0)
      return null;

    for (int j=1; j < routePoints.size(); j++) {
      float speed = distanceMeters(
          routePoints.get(j - 1).getLatitude(),
          routePoints.get(j - 1).getLongitude(),
          routePoints.get(j).getLatitude(),
          routePoints.get(j).getLongitude())
          / Math.abs((routePoints.get(j).getTime() - routePoints.get(j - 1).getTime()) / 1000.0f);
      if (Float.isInfinite(speed) || Float.isNaN(speed)) {
        speed = 0.0f;
      }
      speed *= 3.6f; // m/s to km/h
      routePoints.get(j).setAverageSpeed(speed);
      routePoints.get(j).setMaxSpeed(speed);
    }

    // buildSegments counts points per GPX segment, not positions in the sorted list.
    if (isCreatorBiketracker){
      buildSegments(session, track);
    }

    if (routePoints.size()>=2)
      session.setActivityTime(routePoints.get(routePoints.size()-1).getTime()-routePoints.get(0).getTime());

    return SessionUtils.analyzeSession(context, session, routePoints);
  }

  /**
   * Builds one session per lap, each with its own id derived from the lap start time. Laps without
   * points are dropped. Each remaining session is analysed only after every lap has been read, and
   * the first invalid trackpoint returns a list holding just that error result.
   */
  private List importTcxActivity(TcxActivity activity) {
    ArrayList<ImportResult> sessions = new ArrayList<>();
    ArrayList<ImportResult.ImportError> errors = new ArrayList<>();

    ArrayList<RoutePoint> routePoints;
    for (TcxLap lap : activity.getLaps()) {
      SkiSession session = createSessionFromTcxActivity(activity);
      session.setImported(ImportSource.IMPORT_UNKNOWN.getId());
      long millis = System.currentTimeMillis();
      session.setImportTime(millis);
      routePoints = new ArrayList<>();

      if (session.getSessionId()==-1)
        session.setSessionId(SessionUtils.findFreeId(context, lap.getStartTime().getMillis()));

      for (TcxTrack tcxTrack : lap.getTracks()) {
        for (TcxTrackpoint trackpoint : tcxTrack.getTrackpoints()) {
          try {
            if (trackpoint.getPosition().getLatitude() <= invalidValue)
              errors.add(ImportResult.ImportError.INVALID_LATITUDE);
            if (trackpoint.getPosition().getLongitude() <= invalidValue)
              errors.add(ImportResult.ImportError.INVALID_LONGITUDE);
            if (trackpoint.getAltitude() <= invalidValue)
              errors.add(ImportResult.ImportError.INVALID_ALTITUDE);
            if (trackpoint.getTime().getCalendar().getYear() == 1970)
              errors.add(ImportResult.ImportError.INVALID_TIME);
            if (errors.size() > 0) {
              // A fresh list drops laps built so far, so the caller sees only the failure.
              sessions = new ArrayList<>();
              sessions.add(new ImportResult(null, null, null, errors));
              return sessions;
            }

            RoutePoint routePoint = new RoutePoint(session.getSessionId(),
                trackpoint.getPosition().getLatitude(),
                trackpoint.getPosition().getLongitude(),
                trackpoint.getTime().getMillis(),
                trackpoint.getAltitude(),
                0.0f,
                0.0f,
                0L,
                0);

            routePoints.add(routePoint);
          }
          catch (Exception e){
            e.printStackTrace();
          }

        }
      }

      for (int j=1; j < routePoints.size(); j++) {
        float speed = distanceMeters(
            (float)routePoints.get(j - 1).getLatitude(),
            (float)routePoints.get(j - 1).getLongitude(),
            (float)routePoints.get(j).getLatitude(),
            (float)routePoints.get(j).getLongitude())
            / Math.abs((routePoints.get(j).getTime() - routePoints.get(j - 1).getTime()) / 1000.0f);
        if (Float.isInfinite(speed) || Float.isNaN(speed)) {
          speed = 0.0f;
        }
        speed *= 3.6f; // m/s to km/h
        routePoints.get(j).setAverageSpeed(speed);
        routePoints.get(j).setMaxSpeed(speed);
      }

      // New sessions start with no activity time, so this is set whenever the lap has two or more
      // points.
      if (session.getActivityTime()<=0 && routePoints.size()>=2)
        session.setActivityTime(routePoints.get(routePoints.size()-1).getTime()-routePoints.get(0).getTime());

      ImportResult result = new ImportResult();
      result.session = session;
      result.points = routePoints;
      if (routePoints.size()>0)
        sessions.add(result);
    }

    List<ImportResult> results = new ArrayList<>();
    for (int l=0; l<sessions.size(); l++){
      results.add(SessionUtils.analyzeSession(context, sessions.get(l).session, sessions.get(l).points));
    }

    return results;
  }

  /**
   * Ascending by point time; Collections.sort is stable, so points with equal times keep their
   * order.
   */
  private void sortPointsByTime(ArrayList points){
    Collections.sort(points, new Comparator<RoutePoint>() {
        public int comparePoints(RoutePoint p1, RoutePoint p2) {
            return p1.getTime()> p2.getTime()? 1: p1.getTime()==p2.getTime()? 0 : -1;
        }

        @Override
        public int compare(RoutePoint p1, RoutePoint p2) {
            return comparePoints(p1, p2);
        }
    });
  }


  /**
   * Same ascending order, using the GPX timestamp in milliseconds.
   */
  private void sortTrackPointsByTime(ArrayList points){
    Collections.sort(points, new Comparator<GpxPoint>() {
      public int compareTrackPoints(GpxPoint p1, GpxPoint p2) {
        return p1.getTimestamp().getMillis()> p2.getTimestamp().getMillis()? 1: p1.getTimestamp().getMillis()==p2.getTimestamp().getMillis()? 0 : -1;
      }

      @Override
      public int compare(GpxPoint p1, GpxPoint p2) {
        return compareTrackPoints(p1, p2);
      }
    });
  }

    /**
     * Orders tracks by the earliest timestamp in their first segment, sorting copies so the parsed
     * lists keep their order. A track whose first segment is empty compares equal to every other
     * track.
     */
    private void sortSessionsByStart(ArrayList tracks){
        Collections.sort(tracks, new Comparator<GpxTrack>() {
            public int compareTracks(GpxTrack p1, GpxTrack p2) {
                if (p1.getSegments().size()>0 && p2.getSegments().size()>0 &&
                    p1.getSegments().get(0).getPoints().size()>0 && p2.getSegments().get(0).getPoints().size()>0) {
                    ArrayList<GpxPoint> t1 = new ArrayList<GpxPoint>(p1.getSegments().get(0).getPoints());
                    sortTrackPointsByTime(t1);
                    ArrayList<GpxPoint> t2 = new ArrayList<GpxPoint>(p2.getSegments().get(0).getPoints());
                    sortTrackPointsByTime(t2);
                    return t1.get(0).getTimestamp().getMillis() > t2.get(0).getTimestamp().getMillis() ? 1 :
                        t1.get(0).getTimestamp().getMillis() == t2.get(0).getTimestamp().getMillis() ? 0 : -1;
                }
                return 0;
            }

            @Override
            public int compare(GpxTrack p1, GpxTrack p2) {
                return compareTracks(p1, p2);
            }
        });
    }

  /**
   * Null both before importFiles runs and when nothing failed.
   */
  public ArrayList getFailedImports(){
    if (failedImports==null || failedImports.size()==0)
      return null;
    return failedImports;
  }

  /**
   * Returns the live list, which saveSegmentGroups consumes.
   */
  public List getSegmentGroups(){
    return segmentGroups;
  }

  /**
   * Null entries and files of unknown format or that fail to parse are skipped without a failure
   * record. Null results are skipped as well, results with errors become ImportFailure entries
   * keyed by path, and any failure makes the whole call return null even when other files
   * imported.
   */
  public List importFiles() {
    List results = new ArrayList();
    failedImports = new ArrayList();

    for (Object o : files) {
      File f = (File) o;
      if (f == null)
        continue;
      FileFormat format = detectFileFormat(f);

      if (format == FileFormat.FILE_FORMAT_GPX) {
        GpxFile file = parseGpx(f);
        if (file != null) {
          ImportSource source = detectSource(file);
          if (source == ImportSource.IMPORT_BIKETRACKER) {
            List groupedSessions = groupRelatedSessions(file.getTracks());
            for (Object groupedSession : groupedSessions) {
              List tracks = (List) groupedSession;
              ImportResult result = importGroupedSessions(tracks, source);
              if (result == null)
                continue;
              else if (result.errors == null)
                results.add(result);
              else
                failedImports.add(new ImportFailure(f.getAbsolutePath(), result.errors));
            }
          }
          else {
            for (Object track1 : file.getTracks()) {
              ImportResult result = importSession((GpxTrack) track1, detectSource(file));
              if (result == null)
                continue;
              else if (result.errors == null) {
                results.add(result);
              }
              else
                failedImports.add(new ImportFailure(f.getAbsolutePath(), result.errors));
            }
          }
        }
      }
      else if (format == FileFormat.FILE_FORMAT_TCX) {
        TcxDocument file = parseTcx(f);
        if (file != null) {
          for (Object activity : file.getActivities()) {
            // importTcxActivity never returns null entries, so no null check is needed here.
            List activitySessionArray = (importTcxActivity((TcxActivity) activity));
            for (Object sess : activitySessionArray) {
              ImportResult result = (ImportResult) sess;
              if (result.errors == null) {
                results.add(result);
              }
              else
                failedImports.add(new ImportFailure(f.getAbsolutePath(), result.errors));
            }
          }
        }
      }
    }

    if (failedImports.size()>0)
      return null;
    return results;
  }

  /**
   * Returns null when the file can't be read or parsed, which importFiles treats as nothing to
   * import.
   */
  public GpxFile parseGpx(File f) {
    GpxParser parser = new GpxParser();
    GpxFile file = null;
    try {
      InputStream stream = new FileInputStream(f);
      file = parser.parse(stream);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }

    return file;
  }

  /**
   * Same as parseGpx: null on a read or XML error.
   */
  public TcxDocument parseTcx(File f) {

    TcxParser parser = new TcxParser();
    TcxDocument file = null;
    try {
      InputStream stream = new FileInputStream(f);
      file = parser.parse(stream);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }

    return file;
  }

}
