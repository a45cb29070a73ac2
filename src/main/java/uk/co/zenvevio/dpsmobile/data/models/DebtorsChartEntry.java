/*
 * Holds one debtors chart value: an amount and a label taken from the JSON key "debtPeriod".
 * fromJsonArray builds a list from a JSON array, one entry per object element. The class
 * implements Parcelable, writing the amount with writeValue so a null amount is preserved. Unlike
 * BarChartEntry, both keys are read without presence checks.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtorsChartEntry implements Parcelable {

    public Double amount;
    public String label;

    public DebtorsChartEntry(JSONObject jsonObject){
        initWithJson(jsonObject);
    }

    /**
     * If "amount" is missing or not numeric, the exception fires before the label is read, so both
     * fields stay null. If only "debtPeriod" is missing, amount is set and label stays null. In
     * both cases the error is only printed.
     */
    private void initWithJson(JSONObject jsonObject) {
        try {
            this.amount = jsonObject.getDouble("amount");
            this.label = jsonObject.getString("debtPeriod");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are printed and skipped, so the result can be shorter
     * than the input array.
     */
    public static ArrayList<DebtorsChartEntry> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<DebtorsChartEntry> entries = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                entries.add(new DebtorsChartEntry(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The amount goes first, then the label, matching the read order in the Parcel
        // constructor.
        parcel.writeValue(amount);
        parcel.writeString(label);
    }

    protected DebtorsChartEntry(Parcel parcel) {
        amount = (Double) parcel.readValue(Double.class.getClassLoader());
        label = parcel.readString();
    }

    public static final Parcelable.Creator<DebtorsChartEntry> CREATOR = new Parcelable.Creator<DebtorsChartEntry>() {
        @Override
        public DebtorsChartEntry createFromParcel(Parcel source) {
            return new DebtorsChartEntry(source);
        }

        @Override
        public DebtorsChartEntry[] newArray(int size) {
            return new DebtorsChartEntry[size];
        }
    };
}
