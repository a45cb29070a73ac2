/*
 * A user is built from a user-list JSON object, from its parts or from a username alone.
 * fromJsonArray lists them in bulk, and CREATOR carries them between screens as a Parcelable. The
 * username-only form leaves the id 0 and the full name and path null.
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
 * A user as listed for reports and graphs: id, DPS username and full name. The path is the web
 * API base the user was read from, where known.
 */
public class User implements Parcelable {
    public int userId;
    public String userName;
    public String fullName;
    public String path;

    public User(String userName) {
        this.userName = userName;
    }

    public User(int userId, String userName, String fullName, String path) {
        this.userId = userId;
        this.userName = userName;
        this.fullName = fullName;
        this.path = path;
    }

    /**
     * Id and username are required and throw when missing; full name and path become null when
     * their keys are absent.
     */
    public User(JSONObject jsonObject) throws JSONException {
        this.userId = jsonObject.getInt(WebAPIConstants.GET_USER_LIST_USER_ID);
        this.userName = jsonObject.getString(WebAPIConstants.GET_USER_LIST_USER_NAME);
        this.fullName = jsonObject.optString(WebAPIConstants.GET_USER_LIST_FULL_NAME, null);
        this.path = jsonObject.optString(WebAPIConstants.GET_USER_LIST_PATH, null);
    }

    /**
     * Builds one user per element; an element that cannot be read is skipped.
     */
    public static List<User> fromJsonArray(JSONArray jsonObjects) {
        List<User> users = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // For example, an array whose second of three elements lacks a user id gives a
                // list of two.
                users.add(new User(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, so the two sides must
        // change together.
        dest.writeInt(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.fullName);
        dest.writeString(this.path);
    }

    protected User(Parcel in) {
        this.userId = in.readInt();
        this.userName = in.readString();
        this.fullName = in.readString();
        this.path = in.readString();
    }

    /**
     * Android uses it to rebuild users, and arrays of users, when reading from a parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
