/*
 * Holds one bar chart point: a month label with current-year, last-year and target values.
 * fromJsonArray turns a JSON array into a list with one entry per object element. Each entry fills
 * only the fields whose keys are present and not JSON null. The values are boxed Doubles, so a
 * missing value stays null instead of becoming 0. The parcel code uses writeValue and readValue so
 * those nulls survive the round trip.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarChartEntry implements Parcelable {

    /**
     * Each of these four fields stays null when its key is absent or holds JSON null.
     */
    public String month;
    public Double currentYear;
    public Double lastYear;
    public Double target;

    public BarChartEntry(JSONObject jsonObject){
        initWithJson(jsonObject);
    }

    /**
     * The has and isNull checks skip missing keys instead of throwing. A value that can't be
     * converted, such as "currentYear":"abc", throws a JSONException. That exception is printed
     * and stops parsing, so the later fields stay null.
     */
    private void initWithJson(JSONObject jsonObject) {
        try {
            if (jsonObject.has("month") && !jsonObject.isNull("month")) {
                this.month = jsonObject.getString("month");
            }

            if (jsonObject.has("currentYear") && !jsonObject.isNull("currentYear")) {
                this.currentYear = jsonObject.getDouble("currentYear");
            }

            if (jsonObject.has("lastYear") && !jsonObject.isNull("lastYear")) {
                this.lastYear = jsonObject.getDouble("lastYear");
            }

            if (jsonObject.has("target") && !jsonObject.isNull("target")) {
                this.target = jsonObject.getDouble("target");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw; it is printed and skipped.
     * For example, [{...}, 5, {...}] yields two entries, so the list can be shorter than the
     * array.
     */
    public static ArrayList<BarChartEntry> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<BarChartEntry> entries = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                entries.add(new BarChartEntry(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and writeValue both accept null. The write order must match the Parcel
        // constructor exactly.
        dest.writeString(this.month);
        dest.writeValue(this.currentYear);
        dest.writeValue(this.lastYear);
        dest.writeValue(this.target);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BarChartEntry(Parcel in) {
        this.month = in.readString();
        // The cast matches what writeValue stored, either a Double or null.
        this.currentYear = (Double) in.readValue(Double.class.getClassLoader());
        this.lastYear = (Double) in.readValue(Double.class.getClassLoader());
        this.target = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<BarChartEntry> CREATOR = new Parcelable.Creator<BarChartEntry>() {
        @Override
        public BarChartEntry createFromParcel(Parcel source) {
            return new BarChartEntry(source);
        }

        @Override
        public BarChartEntry[] newArray(int size) {
            return new BarChartEntry[size];
        }
    };
}
