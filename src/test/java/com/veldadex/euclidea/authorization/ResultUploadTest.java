/*
 * Covers the upload of solved levels' results with device info. A result is saved through
 * LevelResultWithDeviceInfoManager, a send task drains the stored results to the solutions
 * endpoint, and each accepted result is removed from the database. The second test uses its own
 * HTTP server whose status changes between posts. A 413 sets one result aside, and a 500 backs off
 * the whole host.
 */
package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelResultWithDeviceInfoManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.datasync.QuarantineStore;
import com.veldadex.euclidea.managers.datasync.UploadBackoff;
import com.veldadex.euclidea.models.LevelResultWithDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ResultUploadTest extends AccountTestBase {

    @Test
    public void aSolvedLevelsResultIsUploadedThenForgotten() throws Exception {
        upload("T1_Line");
        // The server records each posted result. Its level_id and gmt fields are the level and the
        // encoded text passed to saveLevelResult.
        waitFor(() -> server.getUploadedResults().size() == 1);
        assertEquals("T1_Line", server.getUploadedResults().get(0).getString("level_id"));
        assertEquals("name=T1_Line", server.getUploadedResults().get(0).getString("gmt"));
        // Once the server accepts the result, it is removed from the database.
        waitFor(() -> stored().isEmpty());
    }

    /** 413: that result is set aside and the next goes on; any other failure backs the host off. */
    @Test
    public void aTooLargeResultIsSetAsideAndAFailureBacksOff() throws Exception {
        AtomicInteger status = new AtomicInteger(413);
        AtomicInteger posts = new AtomicInteger();
        // Port 0 picks a free port. The handler counts each post and answers with the current
        // status and no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/api/v1/game/solutions/", exchange -> {
            posts.incrementAndGet();
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        refusing.start();
        try {
            String host = "http://127.0.0.1:" + refusing.getAddress().getPort();
            startApp(host);
            Context context = RuntimeEnvironment.getApplication();
            upload("T1_Line");
            // The wait also requires the drain to be over, not just the post made, so the
            // quarantine is checked after the drain has finished.
            waitFor(() -> posts.get() == 1 && !LevelResultWithDeviceInfoManager.getManager().hasActiveDrain());
            // The refused result stays in the database but is quarantined under telemetry. It is
            // not posted again, because the count reaches only 2.
            String tooLarge = stored().get(0).getId();
            assertTrue(QuarantineStore.inFilesDir(context).isQuarantined("telemetry", tooLarge));

            status.set(500);
            upload("T2_Circle");
            waitFor(() -> posts.get() == 2 && !LevelResultWithDeviceInfoManager.getManager().hasActiveDrain());
            // After the 500, both results are still stored.
            assertEquals(2, stored().size());
            // The backoff is kept per host, so a drain requested during the wait makes no post and
            // the count stays at 2.
            assertTrue(UploadBackoff.persistent(context, "TelemetryUploadBackoff").remainingWait(host) > 0);
            LevelResultWithDeviceInfoManager.getManager().requestDrain();
            waitFor(() -> !LevelResultWithDeviceInfoManager.getManager().hasActiveDrain());
            assertEquals(2, posts.get());
        } finally {
            refusing.stop(0);
        }
    }

    /**
     * solve records a best result, which is saved for upload with "name=" plus the level id as its
     * encoded text; startSendTask then starts the drain.
     */
    private void upload(String levelId) {
        TestApp.solve(levelId);
        LevelResultWithDeviceInfoManager.getManager().saveLevelResult(
                ProgressManager.getManager().bestResultForLevel(levelId), "name=" + levelId, 1);
        LevelResultWithDeviceInfoManager.getManager().startSendTask(main);
    }

    /**
     * Reads every stored result through a Realm query.
     */
    private static List<LevelResultWithDeviceInfo> stored() {
        return DatabaseManager.getManager().openRealm().where(LevelResultWithDeviceInfo.class).findAll();
    }
}
