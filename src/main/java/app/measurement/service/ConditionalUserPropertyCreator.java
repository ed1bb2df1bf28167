/*
 * Rebuilds a ConditionalUserProperty from a Parcel by reading tagged fields until the data
 * position reaches the end offset returned by ParcelUtils.readHeader. Each recognised field is
 * stored in a local, and the object is built once the loop stops. Field ids 1 to 8 map in order to
 * the eight constructor arguments, and any other id is skipped.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import app.measurement.common.ParcelUtils;

public final class ConditionalUserPropertyCreator implements Parcelable.Creator {
    public ConditionalUserPropertyCreator() {
        super();
    }

    @Override  // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtils.readHeader(parcel);
        // These are the values used for fields absent from the parcel: zero numbers, null strings
        // and bundle, and a false flag.
        long firstNumber = 0L;
        long secondNumber = 0L;
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        Bundle extras = null;
        String fourthText = null;
        boolean flag = false;
        // A repeated id overwrites its local each time, so the last occurrence in the parcel wins.
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header as the field id, so a header
            // of 0x00080004 selects case 4. The full header is still passed to each reader.
            switch(((char)header)) {
                case 1: {
                    firstNumber = ParcelUtils.readLong(parcel, header);
                    break;
                }
                case 2: {
                    secondNumber = ParcelUtils.readLong(parcel, header);
                    break;
                }
                case 3: {
                    flag = ParcelUtils.readBoolean(parcel, header);
                    break;
                }
                case 4: {
                    firstText = ParcelUtils.readString(parcel, header);
                    break;
                }
                case 5: {
                    secondText = ParcelUtils.readString(parcel, header);
                    break;
                }
                case 6: {
                    thirdText = ParcelUtils.readString(parcel, header);
                    break;
                }
                case 7: {
                    extras = ParcelUtils.readBundle(parcel, header);
                    break;
                }
                case 8: {
                    fourthText = ParcelUtils.readString(parcel, header);
                    break;
                }
                default: {
                    // Unrecognised ids are passed to skipField rather than rejected, so they do
                    // not stop the remaining fields from being read.
                    ParcelUtils.skipField(parcel, header);
                }
            }
        }
        // Reached only after the loop has consumed fields up to end; the final position is checked
        // against end before the object is built.
        ParcelUtils.checkEnd(parcel, end);
        return new ConditionalUserProperty(firstNumber, secondNumber, flag, firstText, secondText, thirdText, extras, fourthText);
    }

    @Override  // android.os.Parcelable$Creator
    public final Object[] newArray(int size) {
        // Returns an array of the requested size whose elements are all null, as the
        // Parcelable.Creator contract requires.
        return new ConditionalUserProperty[size];
    }
}
