/*
 * Holds one crime job record: the matter, attendance and class choices, the police station and
 * notes, and four timed items (travel to, travel from, waiting, advice and assistance), each with
 * a rate label and a value. It also holds expense figures, user details and a nested rates object.
 * Fields are public, so other code can read or write them directly or through the plain getters
 * and setters. Instances pass between Android components as a Parcel: writeToParcel writes fields
 * in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that sequence. A null Date travels as the long -1.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import uk.co.zenvevio.dpsmobile.crime.model.CrimeSocialUnSocialRatesModel;
import uk.co.zenvevio.dpsmobile.data.models.Matter;

public class CrimeModel implements Parcelable {

    public int type;
    public String name;
    public String crimeJobId; // job id
    public Matter matter;
    public String feeEarnerName;
    /**
     * Not written to the Parcel, so a copy rebuilt through CREATOR has total 0.0 until set again.
     */
    public double total;
    public Date createdDate;
    /**
     * writeToParcel calls eight getters on this object without a null check, so it must be
     * non-null whenever the model is parceled; setCrimeSocialUnSocialRatesModel(null) would make
     * writeToParcel throw NullPointerException.
     */
    public CrimeSocialUnSocialRatesModel crimeSocialUnSocialRatesModel;

    /**
     * Creates an empty rates object so that a new model can be parceled straight away; the Parcel
     * constructor builds its own instance from the eight stored doubles instead.
     */
    public CrimeModel() {
        crimeSocialUnSocialRatesModel = new CrimeSocialUnSocialRatesModel();
    }

    public int attendanceTypeId;
    public String attendanceTypeName;
    public int classNameId;
    public String classNameName;
    public boolean isClaimLondonRates;
    public int solicitorType;

    public boolean isWeekendWork;  //weekend work
    public boolean isDutyPeriod; //duty work

    public String policeStationId;
    public String policeStationCode;
    public Date nextAppearanceDate; //nextAppearanceDate
    public String noteTitle;
    public String noteDescription;

    //Police Time
    public Date travelTo;//Time of travel to
    /**
     * Each timed item (travelTo, travelFrom, waiting, advAssi) is a Date, a rate kept as text and
     * a double value, and it is parceled as a long, a string and a double in that order.
     */
    public String travelToRate;
    public double travelToVal; //value of above

    public Date travelFrom;//Time of travel from
    public String travelFromRate;
    public double travelFromVal; //value of above

    /**
     * Arrival and departure carry only times, with no rate or value, and are parceled back to back
     * as two longs.
     */
    public Date arrivalTime; //Time of Arrival
    public Date departureTime; //Time of Departure

    public Date waiting;//Waiting Time
    public String waitingRate;
    public double waitingVal; //value of above

    public Date advAssi; //Adv and Assi time
    public String advAssiRate;
    public double advAssiVal; //value of above

//region Expenses
    public int mileage;
    /**
     * Mileage is an int count while its rate and the fares and parking are doubles; all five are
     * parceled in declaration order straight after advAssiVal.
     */
    public double mileageRate;
    public double vatableFare;
    public double nonVatableFare;
    public double parking;
//endregion

    public Date feeEarner;
    public String userId;
    public String userEnv;

    //region Getters/Setters
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCrimeJobId() {
        return crimeJobId;
    }

    public void setCrimeJobId(String crimeJobId) {
        this.crimeJobId = crimeJobId;
    }

    public Matter getMatter() {
        return matter;
    }

    public void setMatter(Matter matter, Context context) {
        this.matter = matter;
    }

    public String getFeeEarnerName() {
        return feeEarnerName;
    }

    public void setFeeEarnerName(String feeEarnerName) {
        this.feeEarnerName = feeEarnerName;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getAttendanceTypeId() {
        return attendanceTypeId;
    }

    public void setAttendanceTypeId(int attendanceTypeId) {
        this.attendanceTypeId = attendanceTypeId;
    }

    public String getAttendanceTypeName() {
        return attendanceTypeName;
    }

    public void setAttendanceTypeName(String attendanceTypeName) {
        this.attendanceTypeName = attendanceTypeName;
    }

    public int getClassNameId() {
        return classNameId;
    }

    public void setClassNameId(int classNameId) {
        this.classNameId = classNameId;
    }

    public String getClassNameName() {
        return classNameName;
    }

    public void setClassNameName(String classNameName) {
        this.classNameName = classNameName;
    }

    public boolean isClaimLondonRates() {
        return isClaimLondonRates;
    }

    public void setClaimLondonRates(boolean claimLondonRates) {
        isClaimLondonRates = claimLondonRates;
    }

    public int getSolicitorType() {
        return solicitorType;
    }

    public void setSolicitorType(int solicitorType) {
        this.solicitorType = solicitorType;
    }

    public boolean isWeekendWork() {
        return isWeekendWork;
    }

    public void setWeekendWork(boolean weekendWork) {
        isWeekendWork = weekendWork;
    }

    public boolean isDutyPeriod() {
        return isDutyPeriod;
    }

    public void setDutyPeriod(boolean dutyPeriod) {
        isDutyPeriod = dutyPeriod;
    }

    public String getPoliceStationId() {
        return policeStationId;
    }

    public void setPoliceStationId(String policeStationId) {
        this.policeStationId = policeStationId;
    }

    public String getPoliceStationCode() {
        return policeStationCode;
    }

    public void setPoliceStationCode(String policeStationCode) {
        this.policeStationCode = policeStationCode;
    }

    public Date getNextAppearanceDate() {
        return nextAppearanceDate;
    }

    public void setNextAppearanceDate(Date nextAppearanceDate) {
        this.nextAppearanceDate = nextAppearanceDate;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteDescription() {
        return noteDescription;
    }

    public void setNoteDescription(String noteDescription) {
        this.noteDescription = noteDescription;
    }

    public Date getTravelTo() {
        return travelTo;
    }

    public void setTravelTo(Date travelTo) {
        this.travelTo = travelTo;
    }

    public String getTravelToRate() {
        return travelToRate;
    }

    public void setTravelToRate(String travelToRate) {
        this.travelToRate = travelToRate;
    }

    public double getTravelToVal() {
        return travelToVal;
    }

    public void setTravelToVal(double travelToVal) {
        this.travelToVal = travelToVal;
    }

    public String getTravelFromRate() {
        return travelFromRate;
    }

    public void setTravelFromRate(String travelFromRate) {
        this.travelFromRate = travelFromRate;
    }

    public double getTravelFromVal() {
        return travelFromVal;
    }

    public void setTravelFromVal(double travelFromVal) {
        this.travelFromVal = travelFromVal;
    }

    public Date getTravelFrom() {
        return travelFrom;
    }

    public void setTravelFrom(Date travelFrom) {
        this.travelFrom = travelFrom;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
    }

    public Date getWaiting() {
        return waiting;
    }

    public void setWaiting(Date waiting) {
        this.waiting = waiting;
    }

    public String getWaitingRate() {
        return waitingRate;
    }

    public void setWaitingRate(String waitingRate) {
        this.waitingRate = waitingRate;
    }

    public double getWaitingVal() {
        return waitingVal;
    }

    public void setWaitingVal(double waitingVal) {
        this.waitingVal = waitingVal;
    }

    public Date getAdvAssi() {
        return advAssi;
    }

    public void setAdvAssi(Date advAssi) {
        this.advAssi = advAssi;
    }

    public String getAdvAssiRate() {
        return advAssiRate;
    }

    public void setAdvAssiRate(String advAssiRate) {
        this.advAssiRate = advAssiRate;
    }

    public double getAdvAssiVal() {
        return advAssiVal;
    }

    public void setAdvAssiVal(double advAssiVal) {
        this.advAssiVal = advAssiVal;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public double getMileageRate() {
        return mileageRate;
    }

    public void setMileageRate(double mileageRate) {
        this.mileageRate = mileageRate;
    }

    public double getVatableFare() {
        return vatableFare;
    }

    public void setVatableFare(double vatableFare) {
        this.vatableFare = vatableFare;
    }

    public double getNonVatableFare() {
        return nonVatableFare;
    }

    public void setNonVatableFare(double nonVatableFare) {
        this.nonVatableFare = nonVatableFare;
    }

    public double getParking() {
        return parking;
    }

    public void setParking(double parking) {
        this.parking = parking;
    }

    public Date getFeeEarner() {
        return feeEarner;
    }

    public void setFeeEarner(Date feeEarner) {
        this.feeEarner = feeEarner;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEnv() {
        return userEnv;
    }

    public void setUserEnv(String userEnv) {
        this.userEnv = userEnv;
    }

    public CrimeSocialUnSocialRatesModel getCrimeSocialUnSocialRatesModel() {
        return crimeSocialUnSocialRatesModel;
    }

    public void setCrimeSocialUnSocialRatesModel(CrimeSocialUnSocialRatesModel crimeSocialUnSocialRatesModel) {
        this.crimeSocialUnSocialRatesModel = crimeSocialUnSocialRatesModel;
    }

    //endregion


    //region Parcel


    @Override
    public int describeContents() {
        // Returns 0 because nothing here writes file descriptors into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence does not follow declaration order (crimeJobId comes before type), and
        // the Parcel constructor must read in this same sequence with matching types; adding,
        // removing or reordering a write without the matching read shifts every later field.
        dest.writeString(this.crimeJobId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        // writeParcelable records the Matter's class along with its data, so a null matter is
        // allowed; the reading side loads it with Matter's class loader.
        dest.writeParcelable(this.matter, flags);
        dest.writeString(this.feeEarnerName);
        // A null Date becomes -1 and any other Date becomes its epoch milliseconds; a Date whose
        // getTime() is exactly -1 (one millisecond before 1970) would therefore come back as null.
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeInt(this.attendanceTypeId);
        dest.writeString(this.attendanceTypeName);
        dest.writeInt(this.classNameId);
        dest.writeString(this.classNameName);
        // Booleans take one byte each, 1 or 0, and the reader turns any nonzero byte back into
        // true.
        dest.writeByte(this.isClaimLondonRates ? (byte) 1 : (byte) 0);
        dest.writeInt(this.solicitorType);
        dest.writeByte(this.isWeekendWork ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDutyPeriod ? (byte) 1 : (byte) 0);
        dest.writeString(this.policeStationId);
        dest.writeString(this.policeStationCode);
        dest.writeLong(this.nextAppearanceDate != null ? this.nextAppearanceDate.getTime() : -1);
        dest.writeString(this.noteTitle);
        dest.writeString(this.noteDescription);
        dest.writeLong(this.travelTo != null ? this.travelTo.getTime() : -1);
        dest.writeString(this.travelToRate);
        dest.writeDouble(this.travelToVal);
        dest.writeLong(this.travelFrom != null ? this.travelFrom.getTime() : -1);
        dest.writeString(this.travelFromRate);
        dest.writeDouble(this.travelFromVal);
        dest.writeLong(this.arrivalTime != null ? this.arrivalTime.getTime() : -1);
        dest.writeLong(this.departureTime != null ? this.departureTime.getTime() : -1);
        dest.writeLong(this.waiting != null ? this.waiting.getTime() : -1);
        dest.writeString(this.waitingRate);
        dest.writeDouble(this.waitingVal);
        dest.writeLong(this.advAssi != null ? this.advAssi.getTime() : -1);
        dest.writeString(this.advAssiRate);
        dest.writeDouble(this.advAssiVal);
        // Mileage is written with writeInt, so it must be read with readInt; reading it as a
        // double would misalign every value after it.
        dest.writeInt(this.mileage);
        dest.writeDouble(this.mileageRate);
        dest.writeDouble(this.vatableFare);
        dest.writeDouble(this.nonVatableFare);
        dest.writeDouble(this.parking);
        dest.writeLong(this.feeEarner != null ? this.feeEarner.getTime() : -1);
        dest.writeString(this.userId);
        dest.writeString(this.userEnv);
        // The nested rates object is flattened into eight doubles in this order: advice and
        // assistance social then unsocial, travel from, travel to, then waiting. The reader passes
        // them positionally to the CrimeSocialUnSocialRatesModel constructor, so that
        // constructor's parameter order must match this sequence.
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getAdvAssiSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getAdvAssiUnSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getTravelFromSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getTravelFromUnSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getTravelToSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getTravelToUnSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getWaitSocialRate());
        dest.writeDouble(this.crimeSocialUnSocialRatesModel.getWaitUnSocialRate());
    }

    /**
     * Mirrors writeToParcel step by step; it is reached through CREATOR rather than called
     * directly.
     */
    protected CrimeModel(Parcel in) {
        this.crimeJobId = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        // Uses Matter's own class loader so the Parcelable can be found when the Parcel is read in
        // another component.
        this.matter = in.readParcelable(Matter.class.getClassLoader());
        this.feeEarnerName = in.readString();
        // The long sentinel is read into a temporary first: -1 gives null, and any other value,
        // for example 0, gives new Date(0).
        long tmpCreatedDate = in.readLong();
        this.createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
        this.attendanceTypeId = in.readInt();
        this.attendanceTypeName = in.readString();
        this.classNameId = in.readInt();
        this.classNameName = in.readString();
        // Any nonzero byte means true, matching the 1 or 0 written for each boolean.
        this.isClaimLondonRates = in.readByte() != 0;
        this.solicitorType = in.readInt();
        this.isWeekendWork = in.readByte() != 0;
        this.isDutyPeriod = in.readByte() != 0;
        this.policeStationId = in.readString();
        this.policeStationCode = in.readString();
        long tmpNextAppearanceDate = in.readLong();
        this.nextAppearanceDate = tmpNextAppearanceDate == -1 ? null : new Date(tmpNextAppearanceDate);
        this.noteTitle = in.readString();
        this.noteDescription = in.readString();
        long tmpTravelTo = in.readLong();
        this.travelTo = tmpTravelTo == -1 ? null : new Date(tmpTravelTo);
        this.travelToRate = in.readString();
        this.travelToVal = in.readDouble();
        long tmpTravelFrom = in.readLong();
        this.travelFrom = tmpTravelFrom == -1 ? null : new Date(tmpTravelFrom);
        this.travelFromRate = in.readString();
        this.travelFromVal = in.readDouble();
        long tmpArrivalTime = in.readLong();
        this.arrivalTime = tmpArrivalTime == -1 ? null : new Date(tmpArrivalTime);
        long tmpDepartureTime = in.readLong();
        this.departureTime = tmpDepartureTime == -1 ? null : new Date(tmpDepartureTime);
        long tmpWaiting = in.readLong();
        this.waiting = tmpWaiting == -1 ? null : new Date(tmpWaiting);
        this.waitingRate = in.readString();
        this.waitingVal = in.readDouble();
        long tmpAdvAssi = in.readLong();
        this.advAssi = tmpAdvAssi == -1 ? null : new Date(tmpAdvAssi);
        this.advAssiRate = in.readString();
        this.advAssiVal = in.readDouble();
        // Read back as an int to match the writeInt on the writing side.
        this.mileage = in.readInt();
        this.mileageRate = in.readDouble();
        this.vatableFare = in.readDouble();
        this.nonVatableFare = in.readDouble();
        this.parking = in.readDouble();
        long tmpFeeEarner = in.readLong();
        this.feeEarner = tmpFeeEarner == -1 ? null : new Date(tmpFeeEarner);
        this.userId = in.readString();
        this.userEnv = in.readString();
        // Java evaluates arguments left to right, so the eight readDouble calls fill the
        // constructor parameters in the same order the getters were written.
        this.crimeSocialUnSocialRatesModel = new CrimeSocialUnSocialRatesModel(
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble()
        );
    }

    /**
     * Android locates this public static field by name to rebuild instances; createFromParcel
     * delegates to the Parcel constructor, and newArray supplies typed arrays of the requested
     * size.
     */
    public static final Creator<CrimeModel> CREATOR = new Creator<CrimeModel>() {
        @Override
        public CrimeModel createFromParcel(Parcel source) {
            return new CrimeModel(source);
        }

        @Override
        public CrimeModel[] newArray(int size) {
            return new CrimeModel[size];
        }
    };
    //endregion
}
