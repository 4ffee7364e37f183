package com.dranotia.exalocation.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WeatherConditionsModel, constructor and getters. Parcelable
 */

public class WeatherConditionsModel implements Parcelable {

    private int temperature;
    private int humidity;
    private float visibility;
    private float windSpeed;

    public WeatherConditionsModel(int temperature, int humidity, float visibility, float windSpeed) {
        this.temperature = temperature;
        this.humidity = humidity;
        this.visibility = visibility;
        this.windSpeed = windSpeed;
    }

    /**
     * Parcel constructor. On each variable is being invoked different method of Parcel
     *
     * @param in Parcel obj
     */
    private WeatherConditionsModel(Parcel in) {
        // Reads must follow writeToParcel exactly: two ints (temperature, humidity), then two
        // floats (visibility, wind speed). Swapping the two ints would silently swap the values,
        // because both fields have the same type.
        temperature = in.readInt();
        humidity = in.readInt();
        visibility = in.readFloat();
        windSpeed = in.readFloat();
    }

    /**
     * When creating the new object for parcel it needs to be initialized with this creator, createFromParcel method
     */
    public static final Creator<WeatherConditionsModel> CREATOR = new Creator<WeatherConditionsModel>() {
        @Override
        public WeatherConditionsModel createFromParcel(Parcel in) {
            return new WeatherConditionsModel(in);
        }

        @Override
        public WeatherConditionsModel[] newArray(int size) {
            return new WeatherConditionsModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Same method as constructor, except it is writing on parcel, basically flatten the object
     *
     * @param dest  Parcel obj
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is what the Parcel constructor expects. Add or move a field in both places
        // together.
        dest.writeInt(temperature);
        dest.writeInt(humidity);
        dest.writeFloat(visibility);
        dest.writeFloat(windSpeed);
    }

    public int getTemperature() {
        return temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public float getVisibility() {
        return visibility;
    }

    public float getWindSpeed() {
        return windSpeed;
    }
}
