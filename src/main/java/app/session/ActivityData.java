package app.session;

import com.dranotia.skitracker.enums.SkiType;

/** The current activity: its names (own name, date and time, place), how it is named, description and type. */
public class ActivityData {

    public enum NameType { DATE_AND_TIME, LOCATION_NAME, MY_NAME }

    private String customName;
    private String dateTitle;
    private String locationTitle;
    private String description;
    private NameType nameType;
    private SkiType skiType;

    public ActivityData(String customName, String dateTitle, String locationTitle, String description,
                        NameType nameType, SkiType skiType) {
        this.customName = customName;
        this.dateTitle = dateTitle;
        this.locationTitle = locationTitle;
        this.description = description;
        this.nameType = nameType;
        this.skiType = skiType;
    }

    public String getCustomName() {
        return customName;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public String getDescription() {
        return description;
    }

    public NameType getNameType() {
        return nameType;
    }

    public SkiType getSkiType() {
        return skiType;
    }

    public void setSkiType(SkiType skiType) {
        this.skiType = skiType;
    }

    /** The names under which the activity edit dialog reads and writes them. */
    public String getMyName() {
        return customName;
    }

    public void setMyName(String myName) {
        this.customName = myName;
    }

    public String getDateName() {
        return dateTitle;
    }

    public void setDateName(String dateName) { this.dateTitle = dateName; }

    public String getLocationName() {
        return locationTitle;
    }

    public void setNameType(NameType nameType) {
        this.nameType = nameType;
    }

    public SkiType getType() {
        return skiType;
    }

    public void setType(SkiType skiType) {
        this.skiType = skiType;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
