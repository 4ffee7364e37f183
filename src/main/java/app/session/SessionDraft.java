package app.session;

import com.dranotia.skitracker.enums.Gender;
import com.dranotia.skitracker.enums.SkillLevel;

import java.util.Date;

public class SessionDraft {
    private String name;
    private String location;
    private String snowCondition;
    private String weather;
    private String equipment;
    private String comments;
    private String photoPath;
    private Gender trackType;
    private SkillLevel sessionMode;
    private int level;
    private Date date;
    private float rating;
    private float maxDistance;

    public SessionDraft() {
        trackType = Gender.NOT_CHOSEN;
        sessionMode = SkillLevel.NOT_CHOSEN;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public SessionDraft(String name, String location, String snowCondition, String weather,
                        String equipment, String comments, String photoPath, Gender trackType,
                        Date date, float rating, float maxDistance) {
        this.name = name;
        this.location = location;
        this.snowCondition = snowCondition;
        this.weather = weather;
        this.equipment = equipment;
        this.comments = comments;
        this.photoPath = photoPath;
        this.trackType = trackType;
        this.date = date;
        this.rating = rating;
        this.maxDistance = maxDistance;
    }

    public int getLevel() {
        return level;
    }

    public Date getDate() {
        return date;
    }

    public String getComments() {
        return comments;
    }

    public String getTitle() {
        return title;
    }

    public String getSnowCondition() {
        return snowCondition;
    }

    public String getWeather() {
        return weather;
    }

    public Gender getTrackType() {
        return trackType;
    }

    public float getRating() {
        return rating;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public SkillLevel getSessionMode() {
        return sessionMode;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public boolean isEmpty2() {
        return isBlank(name)
                && isBlank(location)
                && isBlank(snowCondition)
                && isBlank(weather)
                && isBlank(equipment)
                && isBlank(comments)
                && isBlank(photoPath)
                && isBlank(title)
                && trackType == Gender.NOT_CHOSEN
                && date == null
                && rating <= 0f
                && maxDistance <= 0f
                && (sessionMode == null || sessionMode == SkillLevel.NOT_CHOSEN)
                && level <= 0;
    }

    public void setSnowCondition(String snowCondition) {
        this.snowCondition = snowCondition;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSessionMode(SkillLevel mode) {
        this.sessionMode = mode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrackType(Gender trackType) {
        this.trackType = trackType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    private String title;
}
