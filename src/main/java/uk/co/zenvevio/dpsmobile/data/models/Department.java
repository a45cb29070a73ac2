/*
 * A department is parsed from a server JSON object by group id and group name. fromJsonArray
 * builds them in bulk from an array, and CREATOR carries them between screens as a Parcelable.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;

/**
 * A department (a group of users) that reports and graphs can be filtered by.
 */
public class Department implements Parcelable {
    public int id;
    public String name;

    public Department(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * getInt and getString throw when a key is missing, and fromJsonArray catches that.
     */
    public Department(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt(WebAPIConstants.GET_DEPARTMENTS_GROUP_ID);
        this.name = jsonObject.getString(WebAPIConstants.GET_DEPARTMENTS_GROUP_NAME);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds one department per element; an element that cannot be read is skipped.
     */
    public static List<Department> fromJsonArray(JSONArray jsonObjects) {
        List<Department> departments = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // For example, three elements where the middle one has no group id give a list of
                // two.
                departments.add(new Department(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return departments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them; changing one side
        // alone shifts every field.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected Department(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Android uses it to rebuild departments, and arrays of them, when reading from a parcel.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
