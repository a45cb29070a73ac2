/*
 * Holds the state of a form that adds a time or expense entry to one matter, and works out the
 * entry's billable units and charge. The matter is fetched once in the constructor. Its rate type
 * then decides how getAmountString finds a rate: from JSON cached in shared preferences under the
 * matter reference, or from the selected activity. getMPU supplies the divisor that rounds the
 * duration into whole units. getAmountString writes units, rate and amount back into fields, so
 * getRate and getAmount reflect its last call, and the whole state is parcelled in one fixed field
 * order.
 */
package uk.co.zenvevio.dpsmobile.data.viewmodels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.util.Log;

import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.manager.MatterManager;
import uk.co.zenvevio.dpsmobile.data.models.Activity;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.helper.WIPUtil;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

@SuppressWarnings("WeakerAccess")
public class AddRecordViewModel implements Parcelable {
    public static final Parcelable.Creator<AddRecordViewModel> CREATOR
            = new Parcelable.Creator<AddRecordViewModel>() {
        public AddRecordViewModel createFromParcel(Parcel in) {
            return new AddRecordViewModel(in);
        }

        public AddRecordViewModel[] newArray(int size) {
            return new AddRecordViewModel[size];
        }
    };
    private final String matterRef;
    private String timeTypeRef = "FN";
    private Matter matter;
    /**
     * New models start as time entries; with RecordType.EXPENSE, getAmountString formats the
     * stored amount instead of computing it.
     */
    private int recordType = RecordType.TIME;
    private Activity selectedActivity;
    private String note;
    /**
     * Total in whole minutes, as built by setTotalDuration.
     */
    private int totalDuration;
    private double amount;
    private double rate;
    private int units;
    private boolean vatEnabled;
    private int diaryTypeID;
    private boolean uncharged;
    /**
     * Starts from the constant but is replaced by the parcelled value when the model is restored.
     */
    private double vatPercentage = Constants.VAT_PERCENTAGE;


    /**
     * If MatterManager has no matter for this reference, a bare Matter holding only the reference
     * and the given fee earner is used, so later calls always have a matter object to read.
     */
    public AddRecordViewModel(Context context, String matterRef, String feeEarner) {
        this.matterRef = matterRef;
        matter = MatterManager.getInstance(context).getMatter(matterRef);
        if (matter == null) {
            matter = new Matter();
            matter.setMatterReferenceNo(matterRef);
            matter.setFeeEarner(feeEarner);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans travel as a byte,
     * where any non-zero value means true.
     */
    protected AddRecordViewModel(Parcel pc) {
        matterRef = pc.readString();
        matter = pc.readParcelable(Matter.class.getClassLoader());
        timeTypeRef = pc.readString();
        recordType = pc.readInt();
        selectedActivity = pc.readParcelable(Activity.class.getClassLoader());
        note = pc.readString();
        totalDuration = pc.readInt();
        amount = pc.readDouble();
        rate = pc.readDouble();
        units = pc.readInt();
        vatEnabled = pc.readByte() != 0;
        vatPercentage = pc.readDouble();
        diaryTypeID = pc.readInt();
        uncharged = pc.readByte() != 0x00;
    }

    public String getMatterRef() {
        return matterRef;
    }

    public String getMatterDetails() {
        String matterDetails = "";
        if (matter != null) {
            matterDetails = matter.getMatterDetails();
        }

        return matterDetails;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int type) {
        recordType = type;
    }

    public String getTimeTypeRef() {
        return timeTypeRef;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getDiaryTypeID() {
        return diaryTypeID;
    }

    public void setDiaryTypeID(int diaryTypeID) {
        this.diaryTypeID = diaryTypeID;
    }

    public boolean isUncharged() {
        return uncharged;
    }

    public void setUncharged(boolean uncharged) {
        this.uncharged = uncharged;
    }

    /**
     * "F" gives the matter's own rate description, "C" the cashier label and a null rate type the
     * default label. Any other rate type, or a missing matter, gives an empty string; the
     * comparisons ignore case.
     */
    public String getRateCategory(Context context) {
        String rateCategory = "";
        if (matter != null) {
            String rateType = matter.getRateType();
            String enumRateTypeLog = "Rate Type: " + rateType;
            Log.d(TAG, enumRateTypeLog);
            if (rateType != null) {
                if (rateType.equalsIgnoreCase(RateType.FE)) {
                    rateCategory = matter.getRateDescription();
                } else if (rateType.equalsIgnoreCase(RateType.Cashier)) {
                    rateCategory = context.getString(R.string.cashier_rate_category);
                }
            } else {
                rateCategory = context.getString(R.string.default_rate_category);

            }
        }
        return rateCategory;
    }

    public String getRateType() {
        return matter.getRateType();
    }

    public String getRateCode() {
        return matter.getMatterRateCatId();
    }

    public String getRateGrade(Context context) {
        return UserInfoManager.getInstance(context.getApplicationContext()).getUser().getDpsUserGrade();
    }

    public Activity getSelectedActivity() {
        return selectedActivity;
    }

    public void setSelectedActivity(Activity selectedActivity) {
        this.selectedActivity = selectedActivity;
    }

    /**
     * Returns 1 when the device is offline, when nothing is cached for the matter, when the JSON
     * lacks or nulls the MPU key, or when the JSON cannot be parsed.
     */
    public int getMPU(Context context) {
        int mpu = 1;
        if (Reachability.isReachable(context)) {
            String rateInfo = getRateInfo(context);
            if (rateInfo != null) {
                try {
                    JSONObject jo = new JSONObject(rateInfo);
                    if (!jo.isNull(WebAPIConstants.GET_BATCH_DATA_MPU)) {
                        mpu = jo.getInt(WebAPIConstants.GET_BATCH_DATA_MPU);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        return mpu;
    }

    public void setTotalDuration(String hours, String minutes) {
        // Both parts must be integer text; Integer.parseInt throws NumberFormatException on empty
        // or non-numeric input. For "1" and "30" the total is 90.
        this.totalDuration = (Integer.parseInt(hours) * 60) + (Integer.parseInt(minutes));
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Rounds the duration up to a whole number of units. With 50 minutes and an MPU of 6, 50 % 6
     * is 2, so the result is (50 + 6 - 2) / 6 = 9; with 48 minutes the remainder is 0 and the
     * result is 8. Each getMPU call rechecks reachability and rereads preferences, and the result
     * is also stored in the units field.
     */
    public int getUnits(Context context) {
        units = totalDuration / getMPU(context);
        int rem = totalDuration % getMPU(context);
        if (rem > 0) {
            units = (totalDuration + getMPU(context) - rem) / getMPU(context);
        } else {
            units = totalDuration / getMPU(context);
        }
        return units;
    }

    /**
     * For time entries the rate depends on the matter's rate type. With neither a type nor cached
     * info it stays 0; with no type it comes from the default rate key; "F" uses the FERATE key
     * and "C" the selected activity's rate. Any other type returns "Invalid" without touching rate
     * or amount. Offline, the not-available text is returned and amount is left as it was.
     */
    public String getAmountString(Context context) throws Exception {
        String amountString;
        if (recordType == RecordType.TIME) {
            units = getUnits(context);
            if (Reachability.isReachable(context)) {
                double rateVal = 0;
                // Only reached while online; the branches below repeat these lookups, and each
                // lookup reads preferences again.
                if (getRateType() == null && getRateInfo(context) == null) {
                    // Nothing cached for the matter leaves the rate at 0.
                } else if (getRateType() == null) {
                    JSONObject jo = new JSONObject(getRateInfo(context));

                    // A key that is absent or JSON null aborts with DataFormatException. A string
                    // value of "null" or "" is tolerated and leaves the rate at 0, while a
                    // non-numeric string makes parseDouble throw.
                    if (jo.isNull(WebAPIConstants.GET_BATCH_DATA_RATE)) {
                        throw new DataFormatException("missing default rate");
                    }
                    String value = jo.getString(WebAPIConstants.GET_BATCH_DATA_RATE);

                    if (!value.equals("null") && !value.equals("")) {
                        rateVal = Double.parseDouble(value);
                    }
                } else if (getRateType().equalsIgnoreCase("F")) {
                    JSONObject jo = new JSONObject(getRateInfo(context));

                    if (jo.isNull(WebAPIConstants.GET_BATCH_DATA_FERATE)) {
                        throw new DataFormatException("missing FE rates");
                    }
                    String value = jo.getString(WebAPIConstants.GET_BATCH_DATA_FERATE);
                    if (!value.equals("null") && !value.equals("")) {
                        rateVal = Double.parseDouble(value);
                    }
                } else if (getRateType().equalsIgnoreCase("C")) {
                    // An activity must have been selected first; its own rate is used, not the
                    // cached JSON.
                    rateVal = getSelectedActivity().getRate();
                } else {
                    return "Invalid";
                }

                // Uncharged entries keep their units but get a zero rate, so the amount becomes
                // 0.00.
                if (isUncharged()) {
                    rate = 0;
                }
                else {
                    rate = rateVal;
                }
                // Units times MPU gives the rounded-up minutes, and dividing by 60 applies the
                // rate per hour; rate is a double, so nothing is truncated. With 9 units, an MPU
                // of 6 and a rate of 120, this gives 9 * 120 * 6 / 60 = 108, shown as the currency
                // symbol followed by " 108.00".
                amount = units * rate * getMPU(context)/ 60;
                amountString = Constants.CURRENCY_SYMBOL + " " + String.format("%.2f",amount);
            } else {
                amountString = context.getString(R.string.not_available);
            }
        } else {
            amountString = Constants.CURRENCY_SYMBOL + " " + String.format("%.2f",amount);
        }

        return amountString;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isVatEnabled() {
        return vatEnabled;
    }

    public void setVatEnabled(boolean vatEnabled) {
        this.vatEnabled = vatEnabled;
    }

    public double getVatPercentage() {
        return vatPercentage;
    }

    /**
     * Delegates to WIPUtil with the matter's WIP sum and limit; without a matter, only the plain
     * wip_limit text is returned.
     */
    public SpannableString getWIPStatus(Context context) {
        SpannableString wipStatus;
        if (matter != null) {
            wipStatus = WIPUtil.getWIPStatus(matter.getWipSum(), matter.getWipLimit());
        } else {
            wipStatus = new SpannableString(context.getString(R.string.wip_limit));
        }

        return wipStatus;
    }

    /**
     * Reads the username of the user held by UserInfoManager, not the matter's fee earner.
     */
    public String getFeeEarner(Context context) {
        return UserInfoManager.getInstance(context.getApplicationContext()).getUser().getDpsUsername();
    }

    public double getRate() {
        return this.rate;
    }

    /**
     * These setters forward to the held matter, whose rate type and rate category id are read back
     * by getRateType, getRateCode and getRateCategory.
     */
    public void setMatterTimeRecEnabled(boolean value) {
        if (matter != null) {
            matter.setTimeRecordingEnabled(value);
        }
    }

    public void setMatterRateType(String type) {
        if (matter != null) {
            matter.setRateType(type);
        }
    }

    public void setMatterRateCatID(String rateCatID) {
        if (matter != null) {
            matter.setMatterRateCatId(rateCatID);
        }
    }

    /**
     * Rate info is a JSON string cached per matter in a private preferences file, whose name comes
     * from a string resource, keyed by the matter reference number; null means nothing is cached.
     */
    private String getRateInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE);
        String info = pref.getString(matter.getMatterReferenceNo(), null);
        Log.d(TAG, "rate info: " + info);
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matterRef);
        dest.writeParcelable(matter, flags);
        dest.writeString(timeTypeRef);
        dest.writeInt(recordType);
        dest.writeParcelable(selectedActivity, flags);
        dest.writeString(note);
        dest.writeInt(totalDuration);
        dest.writeDouble(amount);
        dest.writeDouble(rate);
        dest.writeInt(units);
        dest.writeByte((byte) (vatEnabled ? 1 : 0));
        dest.writeDouble(vatPercentage);
        dest.writeInt(diaryTypeID);
        dest.writeByte((byte) (uncharged ? 1 : 0));
    }

    private static final String TAG = AddRecordViewModel.class.getSimpleName();

    /**
     * Values held in recordType.
     */
    public class RecordType {
        public static final int TIME = 1;
        public static final int EXPENSE = 2;
    }

    /**
     * Rate type codes, compared case-insensitively by getRateCategory.
     */
    public class RateType {
        public static final String FE = "F";
        public static final String Cashier = "C";
    }
}
