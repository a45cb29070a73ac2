/*
 * Exercises the crime time job and police station providers through the content resolver, as the
 * crime list, the uploader and the police station picker use them. The job provider takes named
 * selections ("USER", "MATTER_REF", "STATUS") in place of SQL, and each binds its own arguments.
 * The police station provider treats the selection string as search text. After each test the
 * CrimeTimeDataManager singleton is reset, so the next test's getInstance does not reuse one bound
 * to rows from an earlier test.
 */
package uk.co.zenvevio.dpsmobile.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.zenvevio.dpsmobile.crime.CrimeModel;
import uk.co.zenvevio.dpsmobile.crime.CrimeTimeDataManager;
import uk.co.zenvevio.dpsmobile.data.providers.CrimePoliceStationProvider;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeTimeJobProvider;

/**
 * Crime time jobs and police stations through their providers, as the crime list, the job
 * uploader and the police station picker query them.
 */
@RunWith(RobolectricTestRunner.class)
public class CrimeProvidersTest extends ProviderTestBase {

    /**
     * Values written to the status column; only SEND rows count as waiting for upload.
     */
    private static final int PENDING = 0, SEND = 1, UPLOADED = 2;

    @After
    public void dropManager() throws Exception {
        resetSingleton(CrimeTimeDataManager.class, "instance");
    }

    /** A row as CrimeTimeDataManager.saveCrimeTimeJob writes it (fewer columns). */
    private void crimeJob(String id, int status, String userId, String matterRef, long created) {
        // Every row gets the Live environment and a total of 42.5, so the pending list below can
        // check the total that was read back.
        resolver.insert(CrimeTimeJobProvider.CONTENT_URI, values("crimeTimeJobId", id, "status", status, "userId", userId,
                "userEnvironment", "Live", "matterRef", matterRef, "createdDate", created, "total", 42.5));
    }

    @Test
    public void jobsMarkedToSendArePendingUpload() {
        crimeJob("sent", SEND, "me", "CR/1", 100);
        crimeJob("draft", PENDING, "me", "CR/1", 200);
        // Another user's queued job is still expected in the pending list, so the pending query
        // does not filter by user.
        crimeJob("othersSent", SEND, "someone-else", "CR/2", 300);
        crimeJob("done", UPLOADED, "me", "CR/2", 400);
        CrimeTimeDataManager manager = CrimeTimeDataManager.getInstance(context);

        // Each id is read back in full through the JOB_ID query.
        List<String> pending = new ArrayList<>();
        for (CrimeModel job : manager.getPendingCrimeJobsToUpload()) {
            pending.add(job.getCrimeJobId() + " " + job.getMatter().getMatterReferenceNo() + " " + job.getTotal());
        }
        // The expected order is creation order: sent (100) before othersSent (300).
        assertEquals(Arrays.asList("sent CR/1 42.5", "othersSent CR/2 42.5"), pending);

        // getAllCrimeJobs and getAllCrimeJobsOfMatter
        assertEquals(Arrays.asList("done", "draft", "sent"), column(resolver.query(CrimeTimeJobProvider.CONTENT_URI, null, "USER",
                new String[]{"me", "Live"}, "createdDate DESC"), "crimeTimeJobId"));
        // As with the USER selection above, which takes a user id and environment and so drops
        // othersSent, MATTER_REF binds one reference; ordering by createdDate DESC gives done
        // (400) then othersSent (300).
        assertEquals(Arrays.asList("done", "othersSent"), column(resolver.query(CrimeTimeJobProvider.CONTENT_URI, null, "MATTER_REF",
                new String[]{"CR/2"}, "createdDate DESC"), "crimeTimeJobId"));

        // CrimeJobUploadManager marks the upload done.
        resolver.update(CrimeTimeJobProvider.CONTENT_URI, values("status", UPLOADED), "crimeTimeJobId=?", new String[]{"sent"});
        // STATUS takes the code as a string; after sent is marked UPLOADED, only othersSent is
        // left with status 1.
        assertEquals(Arrays.asList("othersSent"), column(resolver.query(CrimeTimeJobProvider.CONTENT_URI, new String[]{"crimeTimeJobId"},
                "STATUS", new String[]{Integer.toString(SEND)}, null), "crimeTimeJobId"));
    }

    @Test
    public void policeStationSearchTakesTheTypedTextAsText() {
        // As DataSyncManager and CrimePoliceStationFragment store the stations.
        resolver.insert(CrimePoliceStationProvider.CONTENT_URI, values("_id", "ST01", "Name", "St John's Wood"));
        // Apostrophes in names are part of the data, so a search containing a quote has to match
        // them as literal text.
        resolver.insert(CrimePoliceStationProvider.CONTENT_URI, values("_id", "WC02", "Name", "Walworth"));
        resolver.insert(CrimePoliceStationProvider.CONTENT_URI, values("_id", "KX03", "Name", "King's Cross"));
        String[] projection = {"_id", "Name"};

        // As CrimePoliceStationFragment.loadCrimePoliceStationRecyclerView passes the search box text.
        assertEquals(Arrays.asList("KX03", "ST01"), column(resolver.query(CrimePoliceStationProvider.CONTENT_URI, projection, "'s", null, null), "_id"));
        // "wc" matches only WC02, whose name contains no "wc", so the search also covers the id,
        // ignoring case.
        assertEquals(Arrays.asList("WC02"), column(resolver.query(CrimePoliceStationProvider.CONTENT_URI, projection, "wc", null, null), "_id"));
        // Quote-laden text finds nothing because the whole string is matched as text and does not
        // widen the query.
        assertEquals(0, resolver.query(CrimePoliceStationProvider.CONTENT_URI, projection, "x' OR '1'='1", null, null).getCount());
        // Empty search text matches all three stations.
        assertEquals(3, resolver.query(CrimePoliceStationProvider.CONTENT_URI, projection, "", null, null).getCount());

        // The picker's sync: rename one, drop one.
        resolver.update(CrimePoliceStationProvider.CONTENT_URI, values("_id", "WC02", "Name", "Walworth Road"), "_id=?", new String[]{"WC02"});
        resolver.delete(CrimePoliceStationProvider.CONTENT_URI, "_id=?", new String[]{"KX03"});
        // After the rename and the delete, a null selection returns the two remaining names.
        assertEquals(Arrays.asList("St John's Wood", "Walworth Road"), column(resolver.query(CrimePoliceStationProvider.CONTENT_URI, null, null, null, null), "Name"));
    }
}
