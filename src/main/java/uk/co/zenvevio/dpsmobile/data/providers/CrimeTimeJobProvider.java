package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.CrimeTimeJobContract;

/**
 * Crime time jobs. Queries name their filter by keyword: JOB_ID (job id), USER (user id and
 * environment name), MATTER_REF (matter reference) and STATUS (job status).
 */
public class CrimeTimeJobProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.CrimeTimeJobProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CrimeTimeJobContract.TABLE);

    public CrimeTimeJobProvider() {
        super(AUTHORITY, CrimeTimeJobContract.TABLE, CrimeTimeJobContract.DEFAULT_SORT);
        keyword("JOB_ID", CrimeTimeJobContract.Column.CRIME_TIME_JOB_ID + " = ?");
        keyword("USER", CrimeTimeJobContract.Column.USER_ID + " = ? AND " + CrimeTimeJobContract.Column.USER_ENVIRONMENT + " = ?");
        keyword("MATTER_REF", CrimeTimeJobContract.Column.MATTER_REF + " = ?");
        keyword("STATUS", CrimeTimeJobContract.Column.STATUS + " = ?");
    }
}
