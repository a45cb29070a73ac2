/*
 * Stores and loads crime time jobs through the CrimeTimeJobProvider content provider, converting
 * between CrimeModel objects and ContentValues or Cursor rows. Writes go through saveCrimeTimeJob,
 * which looks for an existing row by job id and then updates or inserts it. Every saved row is
 * tagged with the current user's id and environment name. Reads rebuild models with
 * cursorToCrimeModel, the inverse of getContentValueByCrimeModel, so the two must agree on column
 * names and encodings. Dates are kept as whole seconds and booleans as 1 or 0.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import uk.co.zenvevio.dpsmobile.crime.model.CrimeSocialUnSocialRatesModel;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeTimeJobProvider;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Process-wide singleton reached only through getInstance.
 */
public class CrimeTimeDataManager {
    private static CrimeTimeDataManager instance = null;
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive after it is destroyed.
     */
    private Context context;

    private CrimeTimeDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call only; later calls return the same object and ignore
     * their context argument.
     */
    public static CrimeTimeDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CrimeTimeDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Insert-or-update by job id. The lookup passes the token JOB_ID as the selection with the job
     * id as its argument, leaving the provider to resolve it, while the update uses an explicit
     * crimeTimeJobId=? clause.
     */
    void saveCrimeTimeJob(CrimeModel crimeModel) {
        boolean exists = false;
        Cursor cursor = context.getContentResolver().
                query(CrimeTimeJobProvider.CONTENT_URI,
                        null,
                        "JOB_ID",
                        new String[]{crimeModel.getCrimeJobId()},
                        null);

        // A null cursor counts as no match, so the job goes to insert.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            // Closed here, before the branch, so the cursor is released whichever write follows.
            cursor.close();
        }

        if (exists) {
            updateCrimeTimeJob(crimeModel);
        } else {
            insertCrimeTimeJob(crimeModel);
        }
    }

    private void insertCrimeTimeJob(CrimeModel crimeModel) {
        ContentValues contentValues = getContentValueByCrimeModel(crimeModel);
        context.getContentResolver().insert(CrimeTimeJobProvider.CONTENT_URI, contentValues);
    }

    private void updateCrimeTimeJob(CrimeModel crimeModel) {
        ContentValues contentValues = getContentValueByCrimeModel(crimeModel);
        context.getContentResolver().update(
                CrimeTimeJobProvider.CONTENT_URI, contentValues,
                "crimeTimeJobId=?",
                new String[]{crimeModel.getCrimeJobId()});
    }

    /**
     * Builds the full column set for one job. A job without a matter writes none of the six matter
     * columns, and each timestamp is written only when it is non-null.
     */
    private ContentValues getContentValueByCrimeModel(CrimeModel crimeModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("crimeTimeJobId", crimeModel.getCrimeJobId());
        if (crimeModel.getMatter() != null) {
            contentValues.put("matterRef", crimeModel.getMatter().getMatterReferenceNo());
            contentValues.put("clientName", crimeModel.getMatter().getClientName());
            contentValues.put("appID", crimeModel.getMatter().getAppId());
            contentValues.put("fileID", crimeModel.getMatter().getFileId());
            contentValues.put("branchID", crimeModel.getMatter().getBranchId());
            contentValues.put("ufnValue", crimeModel.getMatter().getUfnValue());
        }
        contentValues.put("feeEarnerName", crimeModel.getFeeEarnerName());
        // Timestamps are stored as whole seconds: milliseconds divided by 1000 with the remainder
        // dropped, so 90,500 ms becomes 90.
        if (crimeModel.getCreatedDate() != null)
            contentValues.put("createdDate",
                    crimeModel.getCreatedDate().getTime() / 1000);
        contentValues.put("attendanceTypeId", crimeModel.getAttendanceTypeId());
        contentValues.put("attendanceTypeName", crimeModel.getAttendanceTypeName());

        contentValues.put("classNameId", crimeModel.getClassNameId());
        contentValues.put("classNameName", crimeModel.getClassNameName());
        contentValues.put("solicitorType", crimeModel.getSolicitorType());
        // Booleans are stored as 1 for true and 0 for false; cursorToCrimeModel treats only 1 as
        // true.
        if (crimeModel.isClaimLondonRates()) {
            contentValues.put("isClaimLondonRates", 1);
        } else {
            contentValues.put("isClaimLondonRates", 0);
        }
        if (crimeModel.isWeekendWork()) {
            contentValues.put("isWeekendWork", 1);
        } else {
            contentValues.put("isWeekendWork", 0);
        }
        if (crimeModel.isDutyPeriod()) {
            contentValues.put("isDutyPeriod", 1);
        } else {
            contentValues.put("isDutyPeriod", 0);
        }
        contentValues.put("policeStationId", crimeModel.getPoliceStationId());
        contentValues.put("policeStationCode", crimeModel.getPoliceStationCode());
        if (crimeModel.getNextAppearanceDate() != null)
            contentValues.put("nextAppearanceDate",
                    crimeModel.getNextAppearanceDate().getTime() / 1000);
        contentValues.put("note", crimeModel.getNoteTitle());
        contentValues.put("noteDescription", crimeModel.getNoteDescription());
        contentValues.put("total", crimeModel.getTotal());

        if (crimeModel.getArrivalTime() != null)
            contentValues.put("arrivalTime", crimeModel.getArrivalTime().getTime() / 1000);
        if (crimeModel.getDepartureTime() != null)
            contentValues.put("departureTime", crimeModel.getDepartureTime().getTime() / 1000);
        // The rate and value for travel to, travel from, waiting and advAssi are written only
        // together with their time, so a null time skips all three columns of that group.
        if (crimeModel.getTravelTo() != null) {
            contentValues.put("travelTo",
                    crimeModel.getTravelTo().getTime() / 1000);
            contentValues.put("travelToRate", crimeModel.getTravelToRate());
            contentValues.put("travelToVal", crimeModel.getTravelToVal());
        }
        if (crimeModel.getTravelFrom() != null) {
            contentValues.put("travelFrom",
                    crimeModel.getTravelFrom().getTime() / 1000);
            contentValues.put("travelFromRate", crimeModel.getTravelFromRate());
            contentValues.put("travelFromVal", crimeModel.getTravelFromVal());
        }
        if (crimeModel.getWaiting() != null) {
            contentValues.put("waiting",
                    crimeModel.getWaiting().getTime() / 1000);
            contentValues.put("waitingRate", crimeModel.getWaitingRate());
            contentValues.put("waitingVal", crimeModel.getWaitingVal());
        }
        if (crimeModel.getAdvAssi() != null) {
            contentValues.put("advAssi",
                    crimeModel.getAdvAssi().getTime() / 1000);
            contentValues.put("advAssiRate", crimeModel.getAdvAssiRate());
            contentValues.put("advAssiVal", crimeModel.getAdvAssiVal());
        }
        contentValues.put("mileage", crimeModel.getMileage());
        contentValues.put("mileageRate", crimeModel.getMileageRate());
        contentValues.put("vatableFare", crimeModel.getVatableFare());
        contentValues.put("nonVatableFare", crimeModel.getNonVatableFare());
        contentValues.put("parking", crimeModel.getParking());

        if (crimeModel.getFeeEarner() != null)
            contentValues.put("feeEarnerTime",
                    crimeModel.getFeeEarner().getTime() / 1000);

        // The status column holds the model's type, which getPendingCrimeJobsToUpload compares
        // with JobStatus.SEND.
        contentValues.put("status", crimeModel.getType());

        contentValues.put("feeEarnerName", crimeModel.getFeeEarnerName());

        // Stamps the row with the signed-in user's id and environment name at save time, the same
        // pair getAllCrimeJobs filters on, so a job saved under one user or environment is not
        // listed for another.
        contentValues.put("userId",
                UserInfoManager.getInstance(context).getUser().getAzureUserId());
        contentValues.put("userEnvironment",
                UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getName());

        // The eight social and unsocial rates are written only when the rates model is present,
        // yet cursorToCrimeModel always builds a rates model on read.
        if (crimeModel.getCrimeSocialUnSocialRatesModel() != null) {
            contentValues.put("advAssiSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getAdvAssiSocialRate());
            contentValues.put("advAssiUnSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getAdvAssiUnSocialRate());
            contentValues.put("travelFromSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getTravelFromSocialRate());
            contentValues.put("travelFromUnSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getTravelFromUnSocialRate());
            contentValues.put("travelToSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getTravelToSocialRate());
            contentValues.put("travelToUnSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getTravelToUnSocialRate());
            contentValues.put("waitSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getWaitSocialRate());
            contentValues.put("waitUnSocialRate", crimeModel.getCrimeSocialUnSocialRatesModel().getWaitUnSocialRate());
        }
        return contentValues;
    }

    /**
     * Returns the jobs for the current user and environment, newest created first, by passing the
     * token USER with both values as arguments. A null or empty result is logged and gives an
     * empty list, not null.
     */
    ArrayList<CrimeModel> getAllCrimeJobs() {
        ArrayList<CrimeModel> modelList = new ArrayList<CrimeModel>();
        Cursor cursor = context.getContentResolver().
                query(CrimeTimeJobProvider.CONTENT_URI,
                        null,
                        "USER",
                        new String[]{UserInfoManager.getInstance(context).getUser().getAzureUserId(),
                                UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getName()},
                        "createdDate DESC");

        if (cursor != null && cursor.getCount() > 0) {
            // Rows are visited by position, and each one is converted by cursorToCrimeModel.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                modelList.add(cursorToCrimeModel(cursor));
            }
        } else {
            Log.d("getAllCrimeJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) cursor.close();
        return modelList;
    }

    /**
     * Same as getAllCrimeJobs but selects through the MATTER_REF token with the matter reference
     * as its only argument, so no user or environment value is passed.
     */
    ArrayList<CrimeModel> getAllCrimeJobsOfMatter(String matterRef) {
        ArrayList<CrimeModel> modelList = new ArrayList<CrimeModel>();
        Cursor cursor = context.getContentResolver().
                query(CrimeTimeJobProvider.CONTENT_URI,
                        null,
                        "MATTER_REF",
                        new String[]{matterRef},
                        "createdDate DESC");

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                modelList.add(cursorToCrimeModel(cursor));
            }
        } else {
            Log.d("getAllCrimeJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) cursor.close();
        return modelList;
    }

    /**
     * Finds jobs whose status equals JobStatus.SEND, passed as the string "1". Only the id column
     * is fetched here, and each id is then loaded in full by getCrimeJobByJobId, so n matching
     * jobs cost n + 1 queries.
     */
    public ArrayList<CrimeModel> getPendingCrimeJobsToUpload() {

        String[] projection = {"crimeTimeJobId"};

        Cursor cursor = context.getContentResolver().
                query(CrimeTimeJobProvider.CONTENT_URI, projection,
                        "STATUS",
                        new String[]{Integer.toString(CrimeTimeEnum.JobStatus.SEND.getValue())},
                        null);

        // Looked up once, because the projection holds only this column.
        int index = cursor.getColumnIndex("crimeTimeJobId");

        ArrayList<CrimeModel> contentList = new ArrayList<CrimeModel>();

        while (cursor.moveToNext()) {
            contentList.add(getCrimeJobByJobId(cursor.getString(index)));
        }
        cursor.close();
        return contentList;
    }

    /**
     * Loads one job by id and uses only the first matching row. When nothing matches it returns a
     * new, empty CrimeModel rather than null, so a null check cannot detect a miss.
     */
    CrimeModel getCrimeJobByJobId(String crimeTimeJobID) {
        CrimeModel crimeModel = new CrimeModel();
        Cursor cursor = context.getContentResolver().
                query(CrimeTimeJobProvider.CONTENT_URI,
                        null,
                        "JOB_ID",
                        new String[]{crimeTimeJobID}, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            crimeModel = cursorToCrimeModel(cursor);
        } else {
            Log.d("getAllCrimeJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) cursor.close();
        return crimeModel;
    }

    /**
     * Rebuilds a CrimeModel from the cursor's current row, so the caller must position the cursor
     * first. Columns are looked up by name, and every name must match what
     * getContentValueByCrimeModel writes.
     */
    private CrimeModel cursorToCrimeModel(Cursor cursor) {
        CrimeModel crimeModel = new CrimeModel();

        crimeModel.setCrimeJobId(cursor.getString(cursor.getColumnIndex("crimeTimeJobId")));

        String matterRef = cursor.getString(cursor.getColumnIndex("matterRef"));
        String clientName = cursor.getString(cursor.getColumnIndex("clientName"));
        int appId = cursor.getInt(cursor.getColumnIndex("appID"));
        int fileId = cursor.getInt(cursor.getColumnIndex("fileID"));
        int branchId = cursor.getInt(cursor.getColumnIndex("branchID"));
        String ufnValue = cursor.getString(cursor.getColumnIndex("ufnValue"));
        // A Matter is built only for a non-null, non-empty reference; otherwise the model gets
        // null. This mirrors the save side, which writes matter columns only when a matter exists.
        if (matterRef != null && !matterRef.equals("")) {
            Matter matter = new Matter(matterRef, null);
            matter.setClientName(clientName);
            matter.setAppId(appId);
            matter.setFileId(fileId);
            matter.setBranchId(branchId);
            matter.setUfnValue(ufnValue);
            crimeModel.setMatter(matter, context);
        } else {
            crimeModel.setMatter(null, context);
        }
        crimeModel.setFeeEarnerName(cursor.getString(cursor.getColumnIndex("feeEarnerName")));
        // The seconds value is widened to long before the multiplication by 1000, because a value
        // such as 1,700,000,000 times 1000 would overflow int.
        crimeModel.setCreatedDate(new Date((long) cursor.getInt(cursor.getColumnIndex("createdDate")) * 1000));
        crimeModel.setAttendanceTypeId(cursor.getInt(cursor.getColumnIndex("attendanceTypeId")));
        crimeModel.setAttendanceTypeName(cursor.getString(cursor.getColumnIndex("attendanceTypeName")));
        crimeModel.setClassNameId(cursor.getInt(cursor.getColumnIndex("classNameId")));
        crimeModel.setClassNameName(cursor.getString(cursor.getColumnIndex("classNameName")));
        crimeModel.setSolicitorType(cursor.getInt(cursor.getColumnIndex("solicitorType")));
        if (cursor.getInt(cursor.getColumnIndex("isClaimLondonRates")) == 1) {
            crimeModel.setClaimLondonRates(true);
        } else {
            crimeModel.setClaimLondonRates(false);
        }
        if (cursor.getInt(cursor.getColumnIndex("isWeekendWork")) == 1) {
            crimeModel.setWeekendWork(true);
        } else {
            crimeModel.setWeekendWork(false);
        }
        if (cursor.getInt(cursor.getColumnIndex("isDutyPeriod")) == 1) {
            crimeModel.setDutyPeriod(true);
        } else {
            crimeModel.setDutyPeriod(false);
        }
        crimeModel.setPoliceStationId(cursor.getString(cursor.getColumnIndex("policeStationId")));
        crimeModel.setPoliceStationCode(cursor.getString(cursor.getColumnIndex("policeStationCode")));
        // Only nextAppearanceDate treats zero as unset. The times read below always get a Date, so
        // a stored zero for them becomes the epoch instead of null.
        if (cursor.getInt(cursor.getColumnIndex("nextAppearanceDate")) != 0)
            crimeModel.setNextAppearanceDate(new Date((long) cursor.getInt(cursor.getColumnIndex("nextAppearanceDate")) * 1000));
        crimeModel.setNoteTitle(cursor.getString(cursor.getColumnIndex("note")));
        crimeModel.setNoteDescription(cursor.getString(cursor.getColumnIndex("noteDescription")));
        crimeModel.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
        crimeModel.setArrivalTime(new Date((long) cursor.getInt(cursor.getColumnIndex("arrivalTime")) * 1000));
        crimeModel.setDepartureTime(new Date((long) cursor.getInt(cursor.getColumnIndex("departureTime")) * 1000));
        crimeModel.setTravelTo(new Date((long) cursor.getInt(cursor.getColumnIndex("travelTo")) * 1000));
        crimeModel.setTravelToRate(cursor.getString(cursor.getColumnIndex("travelToRate")));
        crimeModel.setTravelToVal(cursor.getDouble(cursor.getColumnIndex("travelToVal")));
        crimeModel.setTravelFrom(new Date((long) cursor.getInt(cursor.getColumnIndex("travelFrom")) * 1000));
        crimeModel.setTravelFromRate(cursor.getString(cursor.getColumnIndex("travelFromRate")));
        crimeModel.setTravelFromVal(cursor.getDouble(cursor.getColumnIndex("travelFromVal")));
        crimeModel.setWaiting(new Date((long) cursor.getInt(cursor.getColumnIndex("waiting")) * 1000));
        crimeModel.setWaitingRate(cursor.getString(cursor.getColumnIndex("waitingRate")));
        crimeModel.setWaitingVal(cursor.getDouble(cursor.getColumnIndex("waitingVal")));
        crimeModel.setAdvAssi(new Date((long) cursor.getInt(cursor.getColumnIndex("advAssi")) * 1000));
        crimeModel.setAdvAssiRate(cursor.getString(cursor.getColumnIndex("advAssiRate")));
        crimeModel.setAdvAssiVal(cursor.getDouble(cursor.getColumnIndex("advAssiVal")));
        crimeModel.setMileage(cursor.getInt(cursor.getColumnIndex("mileage")));
        crimeModel.setMileageRate(cursor.getDouble(cursor.getColumnIndex("mileageRate")));
        crimeModel.setVatableFare(cursor.getDouble(cursor.getColumnIndex("vatableFare")));
        crimeModel.setNonVatableFare(cursor.getDouble(cursor.getColumnIndex("nonVatableFare")));
        crimeModel.setParking(cursor.getDouble(cursor.getColumnIndex("parking")));
        crimeModel.setFeeEarner(new Date((long) cursor.getInt(cursor.getColumnIndex("feeEarnerTime")) * 1000));
        crimeModel.setType(cursor.getInt(cursor.getColumnIndex("status")));
        crimeModel.setFeeEarnerName(cursor.getString(cursor.getColumnIndex("feeEarnerName")));
        crimeModel.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        crimeModel.setUserEnv(cursor.getString(cursor.getColumnIndex("userEnvironment")));
        crimeModel.setCrimeSocialUnSocialRatesModel(new CrimeSocialUnSocialRatesModel(
                cursor.getDouble(cursor.getColumnIndex("advAssiSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("advAssiUnSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("travelFromSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("travelFromUnSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("travelToSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("travelToUnSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("waitSocialRate")),
                cursor.getDouble(cursor.getColumnIndex("waitUnSocialRate")))
        );

        return crimeModel;
    }


}
