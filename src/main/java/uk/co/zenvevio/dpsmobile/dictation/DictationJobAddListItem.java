package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the job details form: its label, its row type (a ProfileParameters or
 * ProfileParametersTitle value), its current value and the layout type (1 title, 2, 3, 4 date,
 * 5 switch). Kept in the saved state as a parcelable list.
 */
public class DictationJobAddListItem implements Parcelable {
    private String name;
    private String type;
    private String value;
    private int typeInt;

    public DictationJobAddListItem(String name, String type, String value, int typeInt) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.typeInt = typeInt;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getTypeInt() {
        return typeInt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeInt(this.typeInt);
    }

    protected DictationJobAddListItem(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.value = in.readString();
        this.typeInt = in.readInt();
    }

    public static final Parcelable.Creator<DictationJobAddListItem> CREATOR = new Parcelable.Creator<DictationJobAddListItem>() {
        @Override
        public DictationJobAddListItem createFromParcel(Parcel source) {
            return new DictationJobAddListItem(source);
        }

        @Override
        public DictationJobAddListItem[] newArray(int size) {
            return new DictationJobAddListItem[size];
        }
    };
}
