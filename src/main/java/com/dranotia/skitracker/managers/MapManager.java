package com.dranotia.skitracker.managers;

import android.location.Location;

import com.dranotia.exalocation.models.SpeedModel;
import com.dranotia.skitracker.models.MapElevationChartModel;
import com.dranotia.skitracker.models.MapMarkerModel;
import com.dranotia.skitracker.models.MapRouteDbModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class which takes care of sessions' mapping. It updates and finally returns
 * data which describes the whole route movement in the session.
 * 
 */
public class MapManager {

	/**
	 * Interval between each location update.
	 */
	private final int INTERVAL_BETWEEN_UPDATES = 4000;
	/**
	 * Distance between each location added to the routeArray used to draw the
	 * route map.
	 */
	private final int MINIMAL_DISTANCE_BETWEEN_POINTS = 10;
	/**
	 * Distance between each location added to the markersList.
	 */
	private final int MINIMAL_DISTANCE_BETWEEN_MARKERS = 500;
	/**
	 * Long period of no movement which discriminates between the segments.
	 */
	private final long MINIMUM_REST_TIME = 15000;
	/**
	 * Natural log of 2, used to turn Math.log into a base-2 logarithm.
	 */
	private final double LN2 = 0.6931471805599453;
	/**
	 * At zoom 0 the whole world spans 256 pixels, and each zoom level doubles it.
	 */
	private final int WORLD_PX_HEIGHT = 256;
	private final int WORLD_PX_WIDTH = 256;
	private final int ZOOM_MAX = 21;

	/**
	 * Time frames which are used to determine the markers positions on the
	 * route.
	 */
	private List<MapMarkerModel> markersList;
	/**
	 * Array of location points used to draw the route map, with distance between
	 * each location described by MINIMAL_DISTANCE_BETWEEN_POINTS.
	 */
	private List<LatLng> routeArray;
	/**
	 * Array of accuracy values attributed to each location point used to draw
	 * the route map.
	 */
	private List<Double> accuracyArray;
	/**
	 * Array of location points accumulated for average value calculation.
	 */
	private List<LatLng> locationPointsArray;

	private LinkedList<MapElevationChartModel> elevationChartModels;
	private List<MapRouteDbModel> mapRouteDbModels;
	private List<SpeedModel> speedArray;

	private long lastRouteUpdateTime;
	/**
	 * Time of first location update.
	 */
	private long firstLocationTime;
	/**
	 * Session Id common for all the DB objects which are saved in the one
	 * session.
	 */
	private long sessionId;
	/**
	 * Time frame used to calculate the long rest period.
	 */
	private long segmentRestTime;
	/**
	 * Time which was spent on the pause in between segments.
	 */
	private long pauseTime;
	/**
	 * Previous size of elevations array.
	 */
	private long previousArraySize;

	public MapManager() {

		markersList = new ArrayList<MapMarkerModel>();
		routeArray = new ArrayList<LatLng>();
		accuracyArray = new ArrayList<Double>();
		locationPointsArray = new ArrayList<LatLng>();
		elevationChartModels = new LinkedList<MapElevationChartModel>();
		mapRouteDbModels = new ArrayList<MapRouteDbModel>();
		speedArray = new ArrayList<SpeedModel>();
	}

	/**
	 * Sets the session identifier (required before running the map).
	 * 
	 * @param sessionId
	 */
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Resets all the data (arrays etc.).
	 */
	public void resetData() {
		// mapRouteDbModels, pauseTime and previousArraySize are not reset here.
		markersList.clear();
		routeArray.clear();
		accuracyArray.clear();
		locationPointsArray.clear();
		elevationChartModels.clear();
		speedArray.clear();
		lastRouteUpdateTime = 0L;
		firstLocationTime = 0L;
		segmentRestTime = 0L;
	}

	/**
	 * Map logic which processes all location updates. Method has been split
	 * into three sections:
	 * <li>checking distance to calculate average speed and updating
	 * mapRouteDbModels and elevationChartModels arrays (used for database
	 * storing and plotting the elevation chart)
	 * <li>checking the rest time between segments and updating elevation chart
	 * values related to it
	 * <li>checking the distance from the last marker to update the list of
	 * markers used to track the route on the map
	 * <li>@return value which tells if the route updates are needed
	 * @param position
	 *            - current position.
	 * @param currentTime
	 *            - current time provided in Unix.
	 * @param altitude
	 *            - current altitude.
	 * @param accuracy
	 *            - accuracy of given position.
	 * @return whether the updates are needed.
	 */
	public boolean updateNewLocation(LatLng position, long currentTime,
			double altitude, double accuracy) {

		boolean updateParams = false;

		// An altitude of -9999 is skipped entirely: no point, timing, chart entry or marker is
		// recorded and false is returned.
		if (altitude == -9999) {
			updateParams = false;
		} else {

			if (firstLocationTime == 0L) {
				firstLocationTime = currentTime;
			}
			lastRouteUpdateTime = currentTime;

			float distance = checkDistanceBetweenPointsAndAdd(
					position.latitude, position.longitude,
					accuracy);

			// -1 means this was the first point of the route; it is handled like a new point.
			if (distance >= MINIMAL_DISTANCE_BETWEEN_POINTS
					|| distance == -1) {

				// Average speed calculation.
				SpeedModel maxSpeedModel = calculateMaxSpeed();
				float averageSpeed = calculateAverageSpeed();

				// Speed samples added via addSpeed since the previous route point are consumed
				// here, so each entry covers only that stretch.
				speedArray.clear();

				MapRouteDbModel mapRouteDbModel;
				// Negative speeds are stored as 0; the -1 average from no samples becomes 0 too.
				if (maxSpeedModel != null) {

					mapRouteDbModel = new MapRouteDbModel(
							sessionId,
							position.latitude,
							position.longitude,
							currentTime,
							altitude,
							(averageSpeed < 0 ? 0 : averageSpeed),
							(maxSpeedModel.getSpeed() < 0 ? 0 : maxSpeedModel
									.getSpeed()),
							maxSpeedModel.getSpeedTime());
				} else {

					mapRouteDbModel = new MapRouteDbModel(
							sessionId,
							position.latitude,
							position.longitude,
							currentTime,
							altitude,
							(averageSpeed < 0 ? 0 : averageSpeed),
							(0),
							(0));
				}

				mapRouteDbModels.add(mapRouteDbModel);

				// Total distance travelled so far.
				float totalDistance = distance;
				if (totalDistance == -1) {
					totalDistance = 0;
				}
				if (elevationChartModels.size() > 0) {
					totalDistance += elevationChartModels.getLast()
							.getDistanceTraveled();
				}
				long chartRestTime = segmentRestTime;
				// Time since the previous chart entry; 0 for the first entry.
				long segmentTime = 0;
				if (elevationChartModels.size() > 0) {
					segmentTime = currentTime
							- elevationChartModels.getLast().getTimestamp();
				}
				float speed;
				// The chart uses the maximum speed when samples exist, otherwise the average.
				if (maxSpeedModel != null) {
					speed = (maxSpeedModel.getSpeed() < 0 ? 0 : maxSpeedModel
							.getSpeed());
				} else {
					speed = (averageSpeed < 0 ? 0 : averageSpeed);
				}
				MapElevationChartModel elevationChartModel = new MapElevationChartModel(
						(float) altitude, totalDistance, speed, new LatLng(
								position.latitude,
								position.longitude), currentTime,
						chartRestTime, segmentTime);

				elevationChartModels.addLast(elevationChartModel);
			} else {

				// Long rest detection: update the rest time of the current segment.
				if (currentTime - elevationChartModels.getLast().getTimestamp() >= MINIMUM_REST_TIME) {
					if (elevationChartModels.size() > 0) {
						segmentRestTime = currentTime
								- elevationChartModels.getLast().getTimestamp()
								- pauseTime;
					} else {
						segmentRestTime = currentTime - firstLocationTime
								- pauseTime;
					}
					// pauseTime is cleared only after a chart entry has been added since
					// setPauseTime recorded the size, so a pause counts only against the rest that
					// follows it.
					if (previousArraySize != elevationChartModels.size()) {
						pauseTime = 0L;
					}
					previousArraySize = elevationChartModels.size();
				}
			}

			if (altitude != -9999) {
				if (checkDistanceBetweenMarkersAndAdd(position,
						currentTime, altitude)) {
					updateParams = true;
				}
			}
			// True when a new route point or a new marker was added.
			if (distance >= MINIMAL_DISTANCE_BETWEEN_POINTS
					|| distance == -1) {
				updateParams = true;
			}
		}

		return updateParams;
	}
	
	/* Setters of class fields */
	
	public void setPauseTime(long pauseTime)
	{
		// Pauses add up rather than replace. The current chart size is stored so pauseTime is kept
		// until the next chart entry.
		this.pauseTime += pauseTime;
		this.previousArraySize = elevationChartModels.size();
	}
	
	public void setSegmentRestTime(long chartTime)
	{
		this.segmentRestTime = chartTime;
	}
	
	public void setElevationChartModels(LinkedList<MapElevationChartModel> list)
	{
		// Replaces the list reference, so later updates go into the caller's list.
		this.elevationChartModels = list;
	}
	
	/* All getters of required class fields */

	public long getFirstLocationTime() {
		return firstLocationTime;
	}
	
	public void addSpeed(SpeedModel speedModel) {
		speedArray.add(speedModel);
	}
	
	/**
	 * Getters return the live lists, not copies.
	 */
	public List<LatLng> getRouteArray() {
		return routeArray;
	}
	
	public List<Double> getAccuracyArray() {
		return accuracyArray;
	}

	public List<MapMarkerModel> getMarkersList() {
		return markersList;
	}
	
	public long getSegmentRestTime() {
		return segmentRestTime;
	}

	public LinkedList<MapElevationChartModel> getElevationChartModels() {
		return elevationChartModels;
	}

	public List<MapRouteDbModel> getMapRouteDbModels() {
		return mapRouteDbModels;
	}

	/**
	 * Calculates map's zoom level to cover the given bounds.
	 * @param bounds
	 * 				Bounds of given location.
	 * @param mapWidthPx
	 * 				Width of the map.
	 * @param mapHeightPx
	 * 				Height of the map.
	 * @return Map zoom level.
	 */
	public int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {

		LatLng ne = bounds.northeast;
		LatLng sw = bounds.southwest;

		// Mercator height of the bounds as a fraction of the world; at most 1 because latRad is
		// clamped to ±π/2.
		double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;

		double lngDiff = ne.longitude - sw.longitude;
		// A negative span means the bounds cross the 180° meridian: east 10° and west 170° give
		// 200°/360.
		double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

		// Example: a 1024 px map and a fraction of 0.01 give floor(log2(1024 / 256 / 0.01)) =
		// floor(log2(400)) = 8.
		double latZoom = zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction);
		double lngZoom = zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction);

		double zoomBaseValue;
		// A zero-height span makes latZoom infinite, so longitude decides. If both are infinite,
		// the int cast gives Integer.MAX_VALUE and ZOOM_MAX caps it at 21.
		if (Double.isInfinite(latZoom) && !Double.isInfinite(lngZoom)) {
			zoomBaseValue = lngZoom;
		} else {
			zoomBaseValue = latZoom;
		}
		int zoomValue = Math.min((int)zoomBaseValue, (int)lngZoom);
		zoomValue = Math.min(zoomValue, ZOOM_MAX);

		return zoomValue;
	}

	/**
	 * Returns the distance between two given points.
	 * 
	 * @param startLatitude
	 * @param startLongitude
	 * @param endLatitude
	 * @param endLongitude
	 * @return Calculated distance.
	 */
	public float getDistanceBetweenPositions(double startLatitude,
											 double startLongitude, double endLatitude, double endLongitude) {
		
		float[] distance = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, distance);
		
		return distance[0];
	}

	/**
	 * Takes the whole speed history and calculates the maximum value.
	 * @return
	 * 				Model which stores speed value and time when it occurred.
	 */
	private SpeedModel calculateMaxSpeed() {
		
		SpeedModel speedModel = null;
		
		if (!speedArray.isEmpty()) {	
			
			float maxValue = 0;
			long maxSpeedTime = 0;
			for (SpeedModel speedModelItem : speedArray) {
				
				// Starts at 0, so with only zero or negative speeds the result is speed 0 at time
				// 0. On ties the first sample wins.
				if (speedModelItem.getSpeed() > maxValue) {
					
					maxValue = speedModelItem.getSpeed();
					maxSpeedTime = speedModelItem.getSpeedTime();
				}
			}
			speedModel = new SpeedModel(maxValue, maxSpeedTime);
		}
		
		return speedModel;
	}

	/**
	 * Takes the whole speed history and calculates the average value.
	 * @return
	 * 				Average value of speed.
	 */
	private float calculateAverageSpeed() {
		
		float speedValue = -1;
		
		if (!speedArray.isEmpty()) {
			
			float sum = 0;
			for (SpeedModel speedModel : speedArray) {
				
				sum += speedModel.getSpeed();
			}
			// Returns -1 when there are no samples.
			speedValue = sum / speedArray.size();
		}
		return speedValue;
	}
	
	/**
	 * Calculates the average position based on latitude and longitude values.
	 * 
	 * @return average location.
	 */
	private LatLng getAverageLocation() {

		LatLng avgPosition;
		double avgLatitude = 0, avgLongitude = 0;

		for (LatLng locationPoint : locationPointsArray) {
			avgLatitude += locationPoint.latitude;
			avgLongitude += locationPoint.longitude;
		}
		avgPosition = new LatLng(avgLatitude / locationPointsArray.size(),
				avgLongitude / locationPointsArray.size());
		// Averaging consumes the accumulated points; an empty list yields NaN coordinates.
		locationPointsArray.clear();

		return avgPosition;
	}

	/**
	 * Checks if the defined distance between points has been reached (provided
	 * by MINIMAL_DISTANCE_BETWEEN_POINTS).
	 * 
	 * @param latitude
	 * 				Provided latitude.
	 * @param longitude
	 * 				Provided longitude.
	 * @param accuracy
	 * 				Provided accuracy.
	 * @return Provided distance value.
	 */
	private float checkDistanceBetweenPointsAndAdd(double latitude,
			double longitude, double accuracy) {

		float distanceBetweenPoints;

		// routeArray and accuracyArray grow together, so an index names the same point in both.
		if (routeArray.size() == 0) {

			routeArray.add(new LatLng(latitude, longitude));
			accuracyArray.add(new Double(accuracy));
			distanceBetweenPoints = -1;

		} else {

			LatLng lastPoint = routeArray.get(routeArray.size() - 1);

			float[] distance = new float[1];
			Location.distanceBetween(lastPoint.latitude, lastPoint.longitude,
					latitude, longitude, distance);
			// Distance is measured from the last accepted point, not the last fix, so slow
			// movement adds up until 10 m is reached. The distance is returned even when no point
			// is added.
			if (distance[0] >= MINIMAL_DISTANCE_BETWEEN_POINTS) {
				routeArray.add(new LatLng(latitude, longitude));
				accuracyArray.add(new Double(accuracy));
			}
			distanceBetweenPoints = distance[0];
		}

		return distanceBetweenPoints;
	}

	/**
	 * Checks if the defined distance between points has been reached (provided
	 * by MINIMAL_DISTANCE_BETWEEN_MARKERS).
	 * 
	 * @param position
	 *            - provided position.
	 * @param timestamp
	 *            - provided timestamp.
	 * @param altitude
	 *            - provided altitude.
	 * @return if distance between markers has been surpassed.
	 */
	private boolean checkDistanceBetweenMarkersAndAdd(LatLng position,
			long timestamp, double altitude) {

		boolean markerAdded = false;

		MapMarkerModel mapMarkerModel;
		if (markersList.size() > 0) {

			float[] distance = new float[1];

			LatLng lastMarkerLocation = markersList.get(markersList.size() - 1)
					.getLocation();
			Location.distanceBetween(lastMarkerLocation.latitude,
					lastMarkerLocation.longitude, position.latitude,
					position.longitude, distance);
			// Strictly more than 500 m, while the 10 m route check is inclusive.
			if (distance[0] > MINIMAL_DISTANCE_BETWEEN_MARKERS) {
				mapMarkerModel = new MapMarkerModel(position, timestamp,
						altitude);
				markersList.add(mapMarkerModel);
				markerAdded = true;
			}

		} else {
			// The first marker is always added.
			mapMarkerModel = new MapMarkerModel(position, timestamp, altitude);
			markersList.add(mapMarkerModel);
			markerAdded = true;
		}

		return markerAdded;
	}

	/* Helper functions used to calculate map zoom level */

	private double latRad(double lat) {
		// Mercator y of a latitude. At ±90° the log is infinite, and the clamp to ±π before
		// halving keeps it finite.
		double sin = Math.sin(lat * Math.PI / 180);
		double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
		return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
	}

	private double zoom(int mapPx, int worldPx, double fraction) {
		return Math.floor(Math.log((double) mapPx / worldPx / fraction) / LN2);
	}
	
}
