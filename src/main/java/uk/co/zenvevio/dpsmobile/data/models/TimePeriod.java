/*
 * Holds an integer id and a name read from web API JSON, and makes the pair Parcelable.
 * fromJsonArray turns an array into a list by passing each element to the JSON constructor, whose
 * parsing catches and prints errors instead of throwing. The Parcel constructor and CREATOR
 * restore id then name, in the order writeToParcel wrote them.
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

public class TimePeriod implements Parcelable {
    public int id;
    public String name;

    public TimePeriod(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public TimePeriod(JSONObject jsonObject) {
        initWithJson(jsonObject);
    }

    /**
     * If the id key is missing or not an int, getInt throws before name is read, leaving id 0 and
     * name null. If only the name fails, the id is kept and name stays null. Either way the caller
     * still gets an object.
     */
    private void initWithJson(JSONObject obj) {
        try{
            this.id = obj.getInt(WebAPIConstants.GET_MONTH_MONTH_ID);
            this.name = obj.getString(WebAPIConstants.GET_MONTH_MONTH_NAME);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the input order. An element that is not a JSON object is skipped after its trace is
     * printed, so the list can be shorter than the array; an empty array gives an empty list.
     */
    public static List<TimePeriod> fromJsonArray(JSONArray jsonObjects) {
        List<TimePeriod> timePeriods = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                timePeriods.add(new TimePeriod(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timePeriods;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected TimePeriod(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TimePeriod> CREATOR = new Parcelable.Creator<TimePeriod>() {
        @Override
        public TimePeriod createFromParcel(Parcel source) {
            return new TimePeriod(source);
        }

        @Override
        public TimePeriod[] newArray(int size) {
            return new TimePeriod[size];
        }
    };
}
