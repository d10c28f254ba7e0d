/*
 * Robolectric tests send error analytics to a local SBSErrorServiceStandIn server and cover
 * EAFacade's start and error reports and PluginCrash. They also cover the order and retry rules of
 * UploadTask over FilePayloadStorage, the Breadcrumbs limit, AppInfo's placeholders and
 * ErrorHandler. EAFacade is started only once, in the first @Before, so the server, the start
 * report and the previous default handler's list are static and shared by all tests. Each @Before
 * resets the answer status because one test changes it.
 */
package com.pelvotix.services.erroranalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelvotix.services.crash.PluginCrash;
import com.pelvotix.services.erroranalytics.datastore.FilePayloadStorage;
import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.pelvotix.services.erroranalytics.globalerrorhandling.ErrorHandler;
import com.pelvotix.services.erroranalytics.payload.data.AppInfo;
import com.pelvotix.services.erroranalytics.payload.data.Breadcrumbs;
import com.pelvotix.services.erroranalytics.remoteservice.SBSErrorService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sbs.errorservice.SBSErrorServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ErrorAnalyticsTest {
    // EAFacade starts once per process, so the service and the start report are kept across tests
    private static SBSErrorServiceStandIn service;
    /**
     * This is taken once during startup and then only read by the tests.
     */
    private static SBSErrorServiceStandIn.Request startReport;
    // what reaches the handler that was the default before EAFacade started: on a device it ends the process
    private static final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

    /** Lets the upload tasks end, as Android's main looper would: ErrorAnalytics waits for them. */
    private static void finishUploads() throws Exception {
        // The serial executor runs queued tasks in order, so the marker completes only after every
        // upload queued before it, or throws after ten seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startErrorAnalytics() throws Exception {
        // Startup happens only for the first test, because EAFacade starts once per process.
        if (service == null) {
            service = new SBSErrorServiceStandIn();
            // This handler is installed before init so that EAFacade finds it as the default
            // already in place.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            System.setProperty("sbs.errorservice.url", service.url());
            EAFacade.initErrorAnalytics(RuntimeEnvironment.getApplication(), "game-1", "player-1", "1.2", "120", "com.pelvotix.game");
            startReport = service.take();
            finishUploads();
        }
        // The payload test leaves the status at 503 or 400, and this reset returns it to 200
        // before each test.
        service.setStatus(200);
    }

    @Test
    public void startAndReportedErrorsReachTheService() throws Exception {
        assertEquals("/api/start/", startReport.path);
        assertEquals("game-1", startReport.sbsId);
        assertTrue(startReport.body.contains("\"userId\":\"player-1\""));

        EAFacade.setSBSUserId("sbs-user-9");
        EAFacade.addBreadcrumb("opened map");
        EAFacade.addBreadcrumb("tapped chest");
        IllegalStateException caught = new IllegalStateException("chest is locked");
        EAFacade.reportError(caught);

        SBSErrorServiceStandIn.Request error = service.take();
        finishUploads();
        assertEquals("/api/error/", error.path);
        assertEquals("game-1", error.sbsId);
        assertTrue(error.body.contains("[\"opened map\",\"tapped chest\"]"));
        assertTrue(error.body.contains("sbs-user-9"));
        assertTrue(error.body.contains("chest is locked"));
        // An error passed to reportError is only reported and never reaches the previous default
        // handler.
        assertFalse(handedOn.contains(caught));
    }

    @Test
    public void crashOnDemandThrowsAtOnceOrIsReportedFromTheBackground() throws Exception {
        // crashInPluginFunction throws on the calling thread at once, while the delayed variant is
        // reported from the background.
        assertEquals("This is a crash", assertThrows(RuntimeException.class, PluginCrash::crashInPluginFunction).getMessage());

        PluginCrash.crashInPluginFunctionDelayed();

        SBSErrorServiceStandIn.Request crash = service.take();
        finishUploads();
        assertEquals("/api/error/", crash.path);
        assertTrue(crash.body.contains("This is a crash"));
    }

    @Test
    public void storedPayloadsGoOutStartFirstAndOnlyTemporaryFailuresStay() throws Exception {
        String dataDir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        FilePayloadStorage storage = new FilePayloadStorage(dataDir);
        storage.store("{\"error\":1}", Endpoint.Error);
        storage.store("{\"start\":1}", Endpoint.Start);
        File stray = new File(dataDir, "ea_cache_android/stray");
        // A file that isn't a stored payload sits in the cache directory to show that uploads
        // leave it alone.
        assertTrue(stray.createNewFile());
        UploadTask upload = new UploadTask(new SBSErrorService("game-1"), storage);

        service.setStatus(503);
        upload.sendAllPayloads();
        // With a 503 answer the start payload is still sent first, even though it was stored
        // second.
        assertEquals("{\"start\":1}", service.take().body);
        assertEquals("/api/error/", service.take().path);
        // A 503 answer counts as temporary, so both payloads stay for the next attempt.
        assertEquals(2, storage.getAll().size());

        service.setStatus(400);
        upload.sendAllPayloads();
        // A 400 answer drops each payload after sending, taking storage from 2 to 0.
        assertEquals("/api/start/", service.take().path);
        assertEquals("{\"error\":1}", service.take().body);
        assertTrue(storage.getAll().isEmpty());
        assertTrue(stray.exists());
    }

    @Test
    public void breadcrumbsDropTheOldestPastTheBufferSize() {
        Breadcrumbs breadcrumbs = new Breadcrumbs();
        breadcrumbs.setBufferSize(2);
        breadcrumbs.add("a");
        breadcrumbs.add("b");
        breadcrumbs.add("c");

        // With a buffer of 2, adding a third breadcrumb drops the oldest one, a.
        assertEquals(Arrays.asList("b", "c"), breadcrumbs.getAll());
    }

    @Test
    public void appInfoNamesWhatIsNotSet() throws Exception {
        // As the assertions show, the arguments are the version, technical version and bundle id,
        // and an empty string or null turns into a placeholder.
        JSONObject appInfo = new AppInfo("", null, "").toJSON();

        assertEquals("Unknown", appInfo.getString("version"));
        assertEquals("<no technical version set>", appInfo.getString("technicalVersion"));
        assertEquals("<no bundle id set>", appInfo.getString("bundleId"));
    }

    @Test
    public void errorHandlerReportsEvenANullThrowableAndHandsItOn() {
        List<String> seen = new ArrayList<>();
        ErrorHandler handler = new ErrorHandler((thread, e) -> seen.add("original " + thread.getName() + " " + e));
        handler.setNotifier((type, message, stacktrace, stacktraceRaw) -> seen.add(type + " " + message + " " + stacktrace.size()));

        // The notifier runs first, with placeholder type and message and an empty stack trace, and
        // then the original handler receives the null.
        handler.uncaughtException(new Thread("game"), null);

        assertEquals(Arrays.asList("<error in getting type> <error in getting message> 0", "original game null"), seen);
    }
}
