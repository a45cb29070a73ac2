/*
 * Describes the DictationJob table, with one row per dictation holding its name, job, timings,
 * file path and size, stage and error state, matter details and owning user. Unlike the static
 * contracts, it is a singleton subclass of BasePersistenceContract, so its content URIs and MIME
 * types come from the base constructor. Callers reach it through getInstance, and onCreate and
 * onUpgrade then build or migrate the table.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DictationJobContract extends BasePersistenceContract {

    public static final String TABLE = "DictationJob";
    /**
     * There are three orders: pending jobs newest first, uploaded jobs newest first by completion
     * time, and pending jobs oldest first for first-in first-out handling.
     */
    public static final String DEFAULT_SORT_PENDING = Column.CREATED_TIME + " DESC";
    public static final String DEFAULT_SORT_UPLOADED = Column.COMPLETED_TIME + " DESC";
    public static final String DEFAULT_SORT_PENDING_FIFO = Column.CREATED_TIME + " ASC";
    public final Uri SORTED_LIST_CONTENT_URI =
            BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).appendPath("SORTED_LIST").build();

    /**
     * This statement must keep every column that onUpgrade adds, because a new install or an
     * upgrade from before version 2 runs only this statement. The key column is named "_id", the
     * name Android's CursorAdapter requires, so a second row with the same id violates the key.
     */
    public final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" + Column.UUID + " TEXT PRIMARY KEY,"
                    + Column.DICTATION_JOB_NAME + " TEXT," + Column.DICTATION_JOB_NAME_PREFIX + " TEXT,"
                    + Column.JOB_ID + " TEXT," + Column.CREATED_TIME + " INTEGER,"
                    + Column.COMPLETED_TIME + " INTEGER," + Column.RELATIVE_PATH + " TEXT,"
                    + Column.JOB_STAGE + " INTEGER," + Column.JOB_STAGE_SUCCESS + " INTEGER,"
                    + Column.RETRY_COUNT + " INTEGER," + Column.IS_ERROR + " INTEGER,"
                    + Column.ERROR_DETAILS + " TEXT," + Column.FILE_SIZE + " INTEGER,"
                    + Column.DURATION + " REAL," + Column.IS_WAITING + " INTEGER,"
                    + Column.MATTER_REF + " TEXT," + Column.CLIENT_NAME + " TEXT,"
                    + Column.MATTER_FEE_EARNER + " TEXT," + Column.USER_ID + " TEXT,"
                    + Column.USER_ENVIRONMENT + " TEXT" + ")";

    private static DictationJobContract instance;

    protected DictationJobContract() {
        super(TABLE);
    }

    /**
     * Creates the contract on the first call and returns that same object afterwards, so its URIs
     * are built once.
     */
    public static DictationJobContract getInstance() {
        if (instance == null) {
            instance = new DictationJobContract();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        if(oldVersion < 2){
            database.execSQL(DATABASE_CREATE);
            // The freshly created table already has every column added below.
            return;
        }
        // The steps are separate ifs in ascending order, so an older database runs every later
        // step. For example, starting from version 4, seven columns are added: isWaiting,
        // matterRef, clientName, feeEarner, namePrefix, userId and userEnvironment. Starting from
        // version 8, only the version-10 step runs.
        if(oldVersion < 5){
            // TABLE and TABLE_NAME hold the same name, so these statements alter the table that
            // onCreate built.
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.IS_WAITING + " INTEGER");
        }
        if(oldVersion < 6){
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.MATTER_REF + " TEXT");
        }
        if(oldVersion < 7){
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.CLIENT_NAME + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.MATTER_FEE_EARNER + " TEXT");
        }
        if(oldVersion < 8){
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.DICTATION_JOB_NAME_PREFIX + " TEXT");
        }
        if(oldVersion < 10){
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.USER_ID + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.USER_ENVIRONMENT + " TEXT");
        }
    }

    public static class Column{
        public static final String UUID = "_id";
        public static final String DICTATION_JOB_NAME = "name";
        public static final String DICTATION_JOB_NAME_PREFIX = "namePrefix";
        public static final String JOB_ID = "jobId";
        public static final String CREATED_TIME = "createdTime";
        public static final String COMPLETED_TIME = "completedTime";
        public static final String RELATIVE_PATH = "relativePath";
        public static final String JOB_STAGE = "jobStage";
        public static final String JOB_STAGE_SUCCESS = "jobStageSuccessful";
        public static final String RETRY_COUNT = "retryCount";
        public static final String IS_ERROR = "isError";
        public static final String ERROR_DETAILS = "errorDetails";
        public static final String FILE_SIZE = "fileSize";
        public static final String DURATION = "duration";
        public static final String IS_WAITING = "isWaiting";
        public static final String MATTER_REF = "matterRef";
        public static final String CLIENT_NAME = "clientName";
        public static final String MATTER_FEE_EARNER = "feeEarner";
        public static final String USER_ID = "userId";
        public static final String USER_ENVIRONMENT = "userEnvironment";
    }
}
