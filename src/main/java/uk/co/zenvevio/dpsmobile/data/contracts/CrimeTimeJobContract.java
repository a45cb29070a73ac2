/*
 * Defines the CrimeTimeJob table, with one row per job keyed by a text id. Each row holds matter
 * and client references, attendance details, times, rates, amounts, expenses and the owning user.
 * onCreate builds the full current schema in one statement. onUpgrade brings an older database to
 * the same set of columns, either by creating the table or by adding columns in version steps.
 * Column supplies every name, so the create SQL, the upgrade steps and any query use the same
 * strings.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class CrimeTimeJobContract {

    public static final String TABLE = "CrimeTimeJob";
    /**
     * Oldest jobs come first, by createdDate.
     */
    public static final String DEFAULT_SORT = Column.CREATED_DATE + " ASC";

    /**
     * This statement must list every column that onUpgrade adds, because fresh installs and the
     * pre-version-3 path run only this statement and skip the ALTER steps. The key is a text id,
     * so inserting a second row with the same crimeTimeJobId violates it. Flags such as
     * isWeekendWork are INTEGER because SQLite has no boolean type, and dates and times are
     * INTEGER as well.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE + " (" + Column.CRIME_TIME_JOB_ID + " TEXT PRIMARY KEY,"
                    + Column.MATTER_REF + " TEXT," + Column.CLIENT_REF + " TEXT,"
                    + Column.FEE_EARNER_NAME + " TEXT," + Column.CREATED_DATE + " INTEGER,"
                    + Column.ATTENDANCE_TYPE_ID + " INTEGER," + Column.ATTENDANCE_TYPE_NAME + " TEXT,"
                    + Column.CLASS_ID + " INTEGER," + Column.CLASS_NAME + " TEXT,"
                    + Column.SOLICITOR_TYPE + " INTEGER," + Column.IS_CLAIM_LONDON_RATES + " INTEGER,"
                    + Column.IS_WEEKEND_WORK + " INTEGER," + Column.IS_DUTY_PERIOD + " INTEGER,"
                    + Column.POLICE_STATION_ID + " TEXT," + Column.POLICE_STATION_CODE + " TEXT,"
                    + Column.NEXT_DATE + " INTEGER," + Column.NOTE + " TEXT,"
                    + Column.NOTE_DESCRIPTION + " TEXT," + Column.TOTAL + " REAL,"
                    + Column.ARRIVAL_TIME + " INTEGER," + Column.DEPARTURE_TIME + " INTEGER,"
                    + Column.TRAVEL_TO + " INTEGER," + Column.TRAVEL_TO_RATE + " TEXT,"
                    + Column.TRAVEL_TO_VAL + " REAL," + Column.TRAVEL_FROM + " INTEGER,"
                    + Column.TRAVEL_FROM_RATE + " TEXT," + Column.TRAVEL_FROM_VAL + " REAL,"
                    + Column.WAITING + " INTEGER," + Column.WAITING_RATE + " TEXT,"
                    + Column.WAITING_VAL + " REAL," + Column.ADVICE_ASSI + " INTEGER,"
                    + Column.ADVICE_ASSI_RATE + " TEXT," + Column.ADVICE_ASSI_VAL + " REAL,"
                    + Column.MILEAGE + " INTEGER," + Column.MILEAGE_RATE + " REAL,"
                    + Column.VATABLE_FARE + " REAL," + Column.NON_VATABLE_FARE + " REAL,"
                    + Column.PARKING + " REAL," + Column.FEE_EARNER_TIME + " INTEGER,"
                    + Column.STATUS + " INTEGER," + Column.CLIENT_NAME + " TEXT,"
                    + Column.APP_ID + " INTEGER," + Column.FILE_ID + " INTEGER,"
                    + Column.BRANCH_ID + " INTEGER," + Column.UFN_VALUE + " TEXT,"
                    + Column.ADVICE_ASSI_SOCIAL_RATE + " REAL,"
                    + Column.ADVICE_ASSI_UNSOCIAL_RATE + " REAL,"
                    + Column.TRAVEL_FROM_SOCIAL_RATE + " REAL,"
                    + Column.TRAVEL_FROM_UNSOCIAL_RATE + " REAL,"
                    + Column.TRAVEL_TO_SOCIAL_RATE + " REAL,"
                    + Column.TRAVEL_TO_UNSOCIAL_RATE + " REAL,"
                    + Column.WAIT_SOCIAL_RATE + " REAL,"
                    + Column.WAIT_UNSOCIAL_RATE + " REAL," + Column.USER_ID + " TEXT,"
                    + Column.USER_ENVIRONMENT + " TEXT" + ")";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Before version 3 the table does not exist yet, so it is created whole here.
        if(oldVersion < 3){
            database.execSQL(DATABASE_CREATE);
            // The freshly created table already has every column added below.
            return;
        }
        // The steps are separate ifs in ascending order rather than else-ifs, so an old database
        // runs every later step. For example, starting from version 6, this step adds 5 columns,
        // the version-9 step adds 17 and the version-10 step adds 2, which makes 24 in all.
        if(oldVersion < 7){
            // SQLite appends added columns to the end of the table, so column positions in an
            // upgraded table differ from those in a new one. For example, travelToRate follows
            // travelTo in a new table, but it sits after ufnValue in a table upgraded from version
            // 6. Columns must therefore be read by name.
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.CLIENT_NAME + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.APP_ID + " INTEGER");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.FILE_ID + " INTEGER");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.BRANCH_ID + " INTEGER");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.UFN_VALUE + " TEXT");
        }
        // A database at version 7 or 8 starts here. This step adds the rate and value columns for
        // travel to, travel from, waiting and advice, then their social and unsocial rates.
        if(oldVersion < 9){
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_TO_RATE + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_TO_VAL + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_FROM_RATE + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_FROM_VAL + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.WAITING_RATE + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.WAITING_VAL + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.ADVICE_ASSI + " INTEGER");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.ADVICE_ASSI_RATE + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.ADVICE_ASSI_VAL + " REAL");

            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.ADVICE_ASSI_SOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.ADVICE_ASSI_UNSOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_FROM_SOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_FROM_UNSOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_TO_SOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.TRAVEL_TO_UNSOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.WAIT_SOCIAL_RATE + " REAL");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.WAIT_UNSOCIAL_RATE + " REAL");
        }
        // From version 9 only these two statements run, and at version 10 or later onUpgrade
        // changes nothing. A new column needs both an entry in DATABASE_CREATE and a new step with
        // a higher version, placed after this one.
        if(oldVersion < 10){
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.USER_ID + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.USER_ENVIRONMENT + " TEXT");
        }
    }

    /**
     * The values are the stored SQL column names. Changing one renames the column only in newly
     * created tables, because no upgrade step renames an existing column.
     */
    public static class Column{
        public static final String CRIME_TIME_JOB_ID = "crimeTimeJobId";
        public static final String MATTER_REF = "matterRef";
        public static final String CLIENT_REF = "clientRef";
        public static final String FEE_EARNER_NAME = "feeEarnerName";
        public static final String CREATED_DATE = "createdDate";
        public static final String ATTENDANCE_TYPE_ID = "attendanceTypeId";
        public static final String ATTENDANCE_TYPE_NAME = "attendanceTypeName";
        public static final String CLASS_ID = "classNameId";
        public static final String CLASS_NAME = "classNameName";
        public static final String SOLICITOR_TYPE = "solicitorType";
        public static final String IS_CLAIM_LONDON_RATES = "isClaimLondonRates";
        public static final String IS_WEEKEND_WORK = "isWeekendWork";
        public static final String IS_DUTY_PERIOD = "isDutyPeriod";
        public static final String POLICE_STATION_ID = "policeStationId";
        public static final String POLICE_STATION_CODE = "policeStationCode";
        public static final String NEXT_DATE = "nextAppearanceDate";
        public static final String NOTE = "note";
        public static final String NOTE_DESCRIPTION = "noteDescription";
        public static final String TOTAL = "total";
        public static final String ARRIVAL_TIME = "arrivalTime";
        public static final String DEPARTURE_TIME = "departureTime";
        public static final String TRAVEL_TO = "travelTo";
        public static final String TRAVEL_TO_RATE = "travelToRate";
        public static final String TRAVEL_TO_VAL = "travelToVal";
        public static final String TRAVEL_FROM = "travelFrom";
        public static final String TRAVEL_FROM_RATE = "travelFromRate";
        public static final String TRAVEL_FROM_VAL = "travelFromVal";
        public static final String WAITING = "waiting";
        public static final String WAITING_RATE = "waitingRate";
        public static final String WAITING_VAL = "waitingVal";
        public static final String ADVICE_ASSI = "advAssi";
        public static final String ADVICE_ASSI_RATE = "advAssiRate";
        public static final String ADVICE_ASSI_VAL = "advAssiVal";
        public static final String MILEAGE = "mileage";
        public static final String MILEAGE_RATE = "mileageRate";
        public static final String VATABLE_FARE = "vatableFare";
        public static final String NON_VATABLE_FARE = "nonVatableFare";
        public static final String PARKING = "parking";
        public static final String FEE_EARNER_TIME = "feeEarnerTime";
        public static final String STATUS = "status";
        public static final String CLIENT_NAME = "clientName";
        public static final String APP_ID = "appID";
        public static final String FILE_ID = "fileID";
        public static final String BRANCH_ID = "branchID";
        public static final String UFN_VALUE = "ufnValue";

        public static final String ADVICE_ASSI_SOCIAL_RATE = "advAssiSocialRate";
        public static final String ADVICE_ASSI_UNSOCIAL_RATE = "advAssiUnSocialRate";
        public static final String TRAVEL_FROM_SOCIAL_RATE = "travelFromSocialRate";
        public static final String TRAVEL_FROM_UNSOCIAL_RATE = "travelFromUnSocialRate";
        public static final String TRAVEL_TO_SOCIAL_RATE = "travelToSocialRate";
        public static final String TRAVEL_TO_UNSOCIAL_RATE = "travelToUnSocialRate";
        public static final String WAIT_SOCIAL_RATE = "waitSocialRate";
        public static final String WAIT_UNSOCIAL_RATE = "waitUnSocialRate";

        public static final String USER_ID = "userId";
        public static final String USER_ENVIRONMENT = "userEnvironment";
    }
}
