/*
 * These tests check LogPrint output by reading Robolectric's ShadowLog. Each captured entry is
 * rendered as "priority tag message", where 2 to 6 are Android's VERBOSE to ERROR priorities.
 * Before each test the log is cleared and a fresh LogPrint gets the base tag "Game". The tests
 * cover level and tag mapping, the point and network switches, level filtering, JSON and XML
 * formatting, and trace ids.
 */
package com.cyroza.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cyroza.utils.PTLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogPrintTest {
    /**
     * JUnit builds a new test instance per method, so each test starts with its own LogPrint.
     */
    private final LogPrint log = new LogPrint();

    @Before
    public void clear() {
        ShadowLog.clear();
        log.init("Game");
    }

    @Test
    public void levelsUseBaseTagAndOneMessageModuleTagAndSwitches() {
        // A module tag is added to the base tag only for the next message: "Game-Pay" for this
        // line, then plain "Game". Point logs come out at debug and network logs at error under
        // HttpInterceptor. The shared PTLog does not use this instance's "Game" base.
        log.tag("Pay").d("bought");
        log.v("v");
        log.i("i");
        log.w("w");
        log.p("point");
        log.n("GET /x");
        PTLog.tag("IAP").i("shared");
        assertEquals(List.of("3 Game-Pay  ║ bought", "2 Game  ║ v", "4 Game  ║ i", "5 Game  ║ w",
                "3 Game  ║ point", "6 HttpInterceptor GET /x", "4 -IAP  ║ shared"), lines());

        // The switches return the logger, so they chain. With both off, p and n add nothing and
        // the count stays at 7.
        log.isShowPointLog(false).isShowNetWorkLog(false);
        log.p("hidden");
        log.n("hidden");
        assertEquals(7, lines().size());
    }

    @Test
    public void errorLinesCarryTheCallersLocation() {
        // The expected line is the next one, so these two statements must stay adjacent for the
        // stack-trace location check to match.
        int callerLine = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        log.e("boom", new IllegalStateException("bad state"));
        String line = lines().get(0);
        assertTrue(line, line.startsWith("6 Game  ║ boomjava.lang.IllegalStateException: bad state"));
        assertTrue(line, line.contains(
                "\n  LogPrintTest.errorLinesCarryTheCallersLocation (LogPrintTest.java:" + callerLine + ")\n"));
    }

    @Test
    public void filterLogDropsLevelsBelowIt() {
        // At WARN, d and i are dropped, yet p still appears, so point logs are not filtered by
        // level. At ASSERT even e is dropped.
        log.filterLog(Log.WARN);
        log.d("d");
        log.i("i");
        log.w("w");
        log.p("point");
        assertEquals(List.of("5 Game  ║ w", "3 Game  ║ point"), lines());
        log.filterLog(Log.ASSERT).e("e");
        assertEquals(2, lines().size());
    }

    @Test
    public void jsonAndXmlArePrettyPrintedOrReportedInvalid() {
        // Leading whitespace is accepted and output is indented two spaces. A broken object and a
        // non-JSON word both give an error-level "Invalid Json".
        log.json(" {\"a\":1,\"b\":[2]}");
        log.json("[1]");
        log.json("{oops");
        log.json("plain");
        log.xml("<a><b>1</b></a>");
        log.xml("<a>");
        List<String> lines = lines();
        assertEquals("3 Game  ║ {\n  \"a\": 1,\n  \"b\": [\n    2\n  ]\n}", lines.get(0));
        assertEquals("3 Game  ║ [\n  1\n]", lines.get(1));
        assertTrue(lines.get(2).startsWith("6 Game  ║ Invalid Json\n"));
        assertTrue(lines.get(3).startsWith("6 Game  ║ Invalid Json\n"));
        assertTrue(lines.get(4), lines.get(4).matches("(?s)3 Game  ║ <\\?xml[^>]*\\?>\n<a>\\s*\n  <b>1</b>\\s*\n</a>\\s*"));
        assertTrue(lines.get(5).startsWith("6 Game  ║ Invalid xml\n"));
    }

    @Test
    public void traceIdsAreCreatedReplacedAndCleaned() {
        // Ids are 32 lowercase hex characters kept per name. Creating again replaces the id, and
        // cleanTraceId removes every name.
        assertNull(log.getTraceId("login"));
        log.createTraceId("login");
        String first = log.getTraceId("login");
        assertTrue(first, first.matches("[0-9a-f]{32}"));
        log.createTraceId("login");
        assertNotEquals(first, log.getTraceId("login"));
        assertNull(log.getTraceId("pay"));
        log.cleanTraceId();
        assertNull(log.getTraceId("login"));
    }

    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only tags these tests produce are kept, so other framework logging doesn't shift the
            // expected lists.
            if (item.tag.startsWith("Game") || item.tag.equals("HttpInterceptor") || item.tag.equals("-IAP")) {
                lines.add(item.type + " " + item.tag + " " + item.msg);
            }
        }
        return lines;
    }
}
