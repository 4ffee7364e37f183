package measurement;

/** The live state of one measurement: position, the altitudes of each source and their range, weather. */
public class AltitudeReading {
    private double latitude = -9999;
    private double longitude = -9999;
    private String address = "";
    private float gpsAltitude = -9999;
    private float networkAltitude = -9999;
    private float barometerAltitude = -9999;
    private float averageAltitude = -9999;
    private float lowAltitude = -9999;
    private float highAltitude = -9999;
    private double pressure = -1;
    private gps.WeatherData weather = null;
    private long sessionId = 0;
    private long startTime = 0;
    private long endTime = 0;
    private long elapsedTime = 0;
    private boolean active = false;
    private boolean recording = false;

    public boolean isLocationReady() {
        return latitude != -9999 && longitude != -9999;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getGpsAltitude() {
        return gpsAltitude;
    }

    public void setGpsAltitude(float gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public float getNetworkAltitude() {
        return networkAltitude;
    }

    public void setNetworkAltitude(float networkAltitude) {
        this.networkAltitude = networkAltitude;
    }

    public float getBarometerAltitude() {
        return barometerAltitude;
    }

    public void setBarometerAltitude(float barometerAltitude) {
        this.barometerAltitude = barometerAltitude;
    }

    public float getAverageAltitude() {
        return averageAltitude;
    }

    public void setAverageAltitude(float averageAltitude) {
        this.averageAltitude = averageAltitude;
    }

    public float getLowAltitude() {
        return lowAltitude;
    }

    public void setLowAltitude(float lowAltitude) {
        this.lowAltitude = lowAltitude;
    }

    public float getHighAltitude() {
        return highAltitude;
    }

    public void setHighAltitude(float highAltitude) {
        this.highAltitude = highAltitude;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public gps.WeatherData getWeather() {
        return weather;
    }

    public void setWeather(gps.WeatherData weather) {
        this.weather = weather;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
