/*
 * Holds a diary type: an id, a name and a chargeable flag, passed between components as a
 * Parcelable. The flag is parcelled with Parcel.writeBoolean and readBoolean, and only on API
 * level Q and above. The writer and the reader apply the same version check, so on a given device
 * the layout read matches the layout written.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class DiaryType implements Parcelable {

    private final int diaryID;
    private final String diaryName;
    /**
     * Not final because the Parcel constructor assigns it only under the version check. Java
     * requires a final field to be assigned on every constructor path.
     */
    private boolean chargable;

    public DiaryType(int diaryID, String diaryName, boolean chargable) {
        this.diaryID = diaryID;
        this.diaryName = diaryName;
        this.chargable = chargable;
    }

    public int getDiaryID() {
        return diaryID;
    }

    public String getDiaryName() {
        return diaryName;
    }

    public boolean isChargable() {
        return chargable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(diaryID);
        parcel.writeString(diaryName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(chargable);
        }
    }

    /**
     * Reads the id, then the name, then the flag under the same API check used when writing. Below
     * Q the flag keeps its default of false.
     */
    public DiaryType(Parcel parcel) {
        diaryID = parcel.readInt();
        diaryName = parcel.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chargable = parcel.readBoolean();
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiaryType createFromParcel(Parcel parcel) {
            return new DiaryType(parcel);
        }

        @Override
        public DiaryType[] newArray(int size) {
            return new DiaryType[size];
        }
    };
}
