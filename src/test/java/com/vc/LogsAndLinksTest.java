/*
 * Checks two SDK jobs end to end through the engine shadow. The first is saving logs, which must
 * leave a logs.zip holding one logcat file in the app's external files folder. The second is
 * opening protocol links or scheduled logins, which the SDK hands to ExternalSchemeHelperService.
 * Robolectric does not run a started service by itself, so runLinkService takes the next
 * started-service intent and runs it; each link and scheduled-login test calls it after its
 * request. Results are read from the listener lines in events and from
 * ShadowJniMethods.requests(). Steps are followed by Engine.settle, and Engine.advance(1000) is
 * used where the network must first reach the engine.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.vc.jnilib.ShadowJniMethods;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.videochat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LogsAndLinksTest extends SdkTest {

    /**
     * Reads logs.zip from the app's external files folder into a map of entry name to UTF-8 text,
     * in the order the zip lists them; if the file is missing, FileInputStream throws
     * FileNotFoundException and the test fails.
     */
    private Map<String, String> savedLogsZip() throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        File zipFile = new File(context.getExternalFilesDir(null), "logs.zip");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            // getNextEntry returns null after the last entry, and readAllBytes stops at the end of
            // the current entry, so each value is the text of one file.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /**
     * Asserts the zip holds exactly one entry: a logs/logcat_*.log file whose text has both the
     * start and the stop markers. Each assertion carries the map, name or text, so a failure shows
     * what was saved.
     */
    private static void assertOneLogFromStartToStop(Map<String, String> zip) {
        assertEquals(zip.toString(), 1, zip.size());
        Map.Entry<String, String> log = zip.entrySet().iterator().next();
        assertTrue(log.getKey(), log.getKey().matches("logs/logcat_.*\\.log"));
        assertTrue(log.getValue(), log.getValue().contains("LogcatHelper: log started on"));
        assertTrue(log.getValue(), log.getValue().contains("LogcatHelper: log stopped"));
    }

    @Test
    public void savedLogsEndUpInLogsZipOnExternalStorage() throws IOException {
        start(SERVER);
        sdk.startSavingLogs();
        sdk.stopSavingLogs();
        assertOneLogFromStartToStop(savedLogsZip());
        // The shadow records both level changes, 1 3 and 0 0; contains checks neither their order
        // nor how often they came.
        assertTrue(ShadowJniMethods.requests().contains("FileLogSetLevels 1 3"));
        assertTrue(ShadowJniMethods.requests().contains("FileLogSetLevels 0 0"));
    }

    @Test
    public void aRememberedChoiceSavesLogsFromTheNextStart() throws IOException {
        // Stores the remembered choice before start; commit writes synchronously, so start already
        // sees it and begins saving without a startSavingLogs call.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_cb_key_save_system_logs), true).commit();
        start(SERVER);
        // Saving began inside start: the native levels were raised although startSavingLogs was
        // never called.
        assertTrue(ShadowJniMethods.requests().contains("FileLogSetLevels 1 3"));
        sdk.stopSavingLogs();
        assertOneLogFromStartToStop(savedLogsZip());
    }

    /**
     * Runs the service the SDK asked for. getNextStartedService removes and returns the oldest
     * started-service intent, which must target ExternalSchemeHelperService. The service is then
     * created and given onStartCommand with flags 0 and start id 1. Engine.settle lets its work
     * run before the service is returned for further checks.
     */
    private ExternalSchemeHelperService runLinkService() {
        Intent intent = shadowOf((Application) context).getNextStartedService();
        assertEquals(ExternalSchemeHelperService.class.getName(), intent.getComponent().getClassName());
        ExternalSchemeHelperService service = Robolectric.buildService(ExternalSchemeHelperService.class, intent)
                .create().startCommand(0, 1).get();
        Engine.settle();
        return service;
    }

    @Test
    public void protocolLinkConnectsLogsInAndCallsTheCallee() {
        sdk.start(context, false); // no server: the link names it
        // Settling and then advancing 1000 ms bring the engine online before the link arrives,
        // with no server connected yet.
        Engine.settle();
        Engine.advance(1000);
        // The callee comes before '?', h names the server, and login and password name the
        // account; no port is given.
        sdk.parseProtocolLink("trueconf:" + BOB + "?h=" + SERVER + "&login=alice&password=secret");
        runLinkService();
        // The link gave no port, yet the server is reported on port 4307.
        assertTrue(events.contains("onServerStatus true " + SERVER + ":4307"));
        assertTrue(events.contains("onLogin true " + ALICE));
        // The call is a video call: the request carries isVideo true.
        assertTrue(ShadowJniMethods.requests().contains("MakeCallP2P " + BOB + " true"));
    }

    @Test
    public void protocolLinkWithoutCalleeOnlyLogsIn() {
        start(SERVER);
        // With no callee and no h, the login goes to the server from start(SERVER).
        sdk.parseProtocolLink("trueconf:?login=alice&password=secret");
        ExternalSchemeHelperService service = runLinkService();
        assertTrue(events.contains("onLogin true " + ALICE));
        // No request text contains "Call", so no MakeCallP2P was sent; on failure the message
        // lists all requests.
        assertFalse(ShadowJniMethods.requests().toString(), ShadowJniMethods.requests().toString().contains("Call"));
        assertTrue(shadowOf(service).isStoppedBySelf()); // its work is done
    }

    @Test
    public void aScheduledPasswordWithLinkCharactersLogsInAndIsNotLogged() {
        // The password holds '%', '&' and '=', which have meanings inside a link's query, so a
        // successful login shows it reached the server unchanged.
        ShadowJniMethods.addAccount("dave@" + SERVER, "50%&=x", "Dave");
        start(SERVER);
        // Scheduling starts the link service, which runLinkService then runs.
        sdk.scheduleLoginAs("dave", "50%&=x", false, null, false, false, false, null, null, false);
        runLinkService();
        assertTrue(events.contains("onLogin true dave@" + SERVER));
        // Every Robolectric log line is scanned, so no part of the password, here "50%", may have
        // been written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("50%"));
        }
    }

    @Test
    public void aLinkStaysOnItsServerAndALaterLinkGoesToItsOwnHost() {
        ShadowJniMethods.addAccount("dave@other.example.com", "pw", "Dave"); // the stand-in serves other.example.com
        // Logs in as Alice and then out again, leaving the engine connected to SERVER with no one
        // logged in.
        startLoggedIn();
        sdk.logout();
        Engine.settle();
        // h lists two comma-separated hosts, and the first is the one already connected.
        sdk.parseProtocolLink("trueconf:" + BOB + "?h=" + SERVER + ",backup.example.com");
        ExternalSchemeHelperService service = runLinkService();
        assertTrue(sdk.isConnectedToServer()); // the server did not change: no move to the next host

        // A second link goes to the same service instance with start id 2; its host
        // other.example.com is served because a dave account was added there.
        service.onStartCommand(ExternalSchemeHelperService.generateIntent(context,
                "trueconf:?h=other.example.com&login=dave&password=pw", 0), 0, 2);
        Engine.settle();
        // The connection moved to the second link's host, again on port 4307.
        assertTrue(events.contains("onServerStatus true other.example.com:4307"));
    }

    @Test
    public void aLinkMovesOnToItsNextHost() {
        // start and settle without an advance: the engine has no network yet, so it is offline
        // when the link is run.
        sdk.start(context, false);
        Engine.settle();
        // down.example.com has no account, so it is not served; the link lists SERVER after it.
        sdk.parseProtocolLink("trueconf:" + BOB + "?h=down.example.com," + SERVER + "&login=alice&password=secret");
        runLinkService(); // the engine is still offline
        Engine.advance(1000); // the network reaches the engine
        // The first host failed, so the connection went on to SERVER and the call to Bob was made
        // there.
        assertTrue(events.contains("onServerStatus true " + SERVER + ":4307"));
        assertTrue(ShadowJniMethods.requests().contains("MakeCallP2P " + BOB + " true"));
    }

    @Test
    public void protocolLinkWithForceLogsInAsItsUser() {
        startLoggedIn();
        // force=1 asks to log in as bob although alice is logged in, and then to call carol.
        sdk.parseProtocolLink("trueconf:" + CAROL + "?login=bob&password=pw&force=1");
        runLinkService();
        int logout = events.indexOf("onLogout"); // onStateChanged may come between: it is posted to the main thread
        // onLogout must be present and must come before Bob's successful login; on failure the
        // message shows the whole event list.
        assertTrue(events.toString(), logout >= 0 && logout < events.indexOf("onLogin true " + BOB));
        assertTrue(ShadowJniMethods.requests().contains("MakeCallP2P " + CAROL + " true"));
    }

    @Test
    public void scheduledLoginJoinsTheConferenceOnceConnected() {
        // Sets up a conference "weekly" owned by Carol, with Carol and Bob as participants.
        ShadowJniMethods.addConference("weekly", CAROL, CAROL, BOB);
        // Started with a server but without Engine.advance, so the network has not yet reached the
        // engine.
        sdk.start(context, SERVER, false);
        // The conference is given as \c\weekly (the Java literal escapes each backslash); the
        // request checked below shows it reached the engine as weekly.
        sdk.scheduleLoginAs("alice", "secret", false, "\\c\\weekly", true, false, false, null, null, false);
        Engine.settle();
        runLinkService(); // the engine is still offline
        // The scheduled login waits: nothing can log in before the engine connects.
        assertFalse(sdk.isLoggedIn());

        Engine.advance(1000); // the network reaches the engine: it connects
        assertTrue(events.contains("onLogin true " + ALICE));
        // The test makes no join call of its own: once logged in, the scheduled conference is
        // joined and started.
        assertTrue(ShadowJniMethods.requests().contains("JoinConference weekly"));
        assertTrue(events.contains("onConferenceStart"));
        assertTrue(sdk.isInConference());
    }
}
