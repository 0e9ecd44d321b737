/*
 * Holds three ints that can be passed through an Android Parcel. writeToParcel writes the first,
 * second and third values in that order, and the private Parcel constructor reads them back in the
 * same order. Because of this, the two must always change together, or the values will come back
 * in the wrong fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class IntTriplet implements Parcelable {
    private int firstValue;
    private int secondValue;
    private int thirdValue;

    public IntTriplet() {
    }

    private IntTriplet(Parcel in) {
        firstValue = in.readInt();
        secondValue = in.readInt();
        thirdValue = in.readInt();
    }

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }


    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }

    /**
     * Parcelable needs this public static CREATOR so the platform can rebuild IntTriplet objects
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<IntTriplet> CREATOR = new Parcelable.Creator<IntTriplet>() {
        public IntTriplet createFromParcel(Parcel in) {
            return new IntTriplet(in);
        }

        public IntTriplet[] newArray(int size) {
            return new IntTriplet[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(firstValue);
        dest.writeInt(secondValue);
        dest.writeInt(thirdValue);

    }

}
