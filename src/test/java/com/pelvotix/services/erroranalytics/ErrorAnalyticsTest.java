package com.pelvotix.services.erroranalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelvotix.services.erroranalytics.facade.EAFacade;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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
    private static SBSErrorServiceStandIn.Request startReport;

    /** Lets the upload tasks end, as Android's main looper would: ErrorAnalytics waits for them. */
    private static void finishUploads() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startErrorAnalytics() throws Exception {
        if (service == null) {
            service = new SBSErrorServiceStandIn();
            System.setProperty("sbs.errorservice.url", service.url());
            EAFacade.initErrorAnalytics(RuntimeEnvironment.getApplication(), "game-1", "player-1", "1.2", "120", "com.pelvotix.game");
            startReport = service.take();
            finishUploads();
        }
    }

    @Test
    public void startAndReportedErrorsReachTheService() throws Exception {
        assertEquals("/api/start/", startReport.path);
        assertEquals("game-1", startReport.sbsId);
        assertTrue(startReport.body.contains("\"userId\":\"player-1\""));

        EAFacade.setSBSUserId("sbs-user-9");
        EAFacade.addBreadcrumb("opened map");
        EAFacade.addBreadcrumb("tapped chest");
        EAFacade.reportError(new IllegalStateException("chest is locked"));

        SBSErrorServiceStandIn.Request error = service.take();
        finishUploads();
        assertEquals("/api/error/", error.path);
        assertEquals("game-1", error.sbsId);
        assertTrue(error.body.contains("[\"opened map\",\"tapped chest\"]"));
        assertTrue(error.body.contains("sbs-user-9"));
        assertTrue(error.body.contains("chest is locked"));
    }
}
