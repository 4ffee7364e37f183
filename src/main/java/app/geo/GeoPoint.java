/*
 * Holds a fixed latitude/longitude pair that can be passed between Android components as a
 * Parcelable. writeToParcel writes latitude then longitude as doubles, and CREATOR rebuilds a
 * point through the private Parcel constructor, which reads them back in that same order, so
 * changing one order without the other swaps the coordinates. Equality and hashing work on the two
 * raw double values.
 */
package app.geo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class GeoPoint implements Parcelable {

    public static final ConstructorTag CONSTRUCTOR_TAG = new ConstructorTag(null);

    public final double latitude;
    public final double longitude;

    public GeoPoint(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof GeoPoint)) {
            return false;
        } else {
            // Primitive == means a NaN coordinate makes a point unequal to any other instance,
            // while 0.0 and -0.0 compare equal.
            return (this.longitude == ((GeoPoint)other).longitude && this.latitude == ((GeoPoint)other).latitude);
        }
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(this.latitude);
        // XORs the high and low 32 bits of the IEEE bit pattern, the same fold Double.hashCode
        // uses.
        int result = (int)(bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.longitude);
        // Combines both coordinate hashes with the usual 31 multiplier, so swapping latitude and
        // longitude usually changes the hash.
        return result * 31 + (int)(bits ^ bits >>> 32);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    /**
     * Must read in exactly the order writeToParcel wrote: latitude first, then longitude.
     */
    private GeoPoint(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final class ConstructorTag {
        public ConstructorTag(DefaultConstructorMarker marker) {
            this();
        }

        private ConstructorTag() {
        }
    }

    /**
     * Parcel uses CREATOR to rebuild points; newArray only allocates an empty typed array.
     */
    public static final Creator<GeoPoint> CREATOR = new Creator() {

        public GeoPoint createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new GeoPoint(parcel, null);
        }

        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

}
