/*
 * Unit checks for logging building blocks that need no app start-up: the default no-op logger,
 * Level parsing and its mapping to android.util.Log priorities, how AndroidLoggerFactory shortens
 * logger names into logcat tags, PropertyStore's typed getters with defaults, and how
 * ConsoleHandler splits long messages into several logcat entries. Each test builds its own
 * objects. The console test reads what reached logcat back through ShadowLog.
 */
package cm.android.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import cm.android.log.slf4j.AndroidLoggerFactory;
import cm.android.logging.handler.ConsoleHandler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingRulesTest {

    @Test
    public void noOpLoggerAnswersFalseAndHashes() {
        cm.java.logging.Logger none = cm.java.logging.LogFactory.Provider.DEFAULT.getLogger("x");
        assertFalse(none.isDebugEnabled());
        assertFalse(none.isErrorEnabled());
        assertEquals(none.hashCode(), none.hashCode());
    }

    @Test
    public void levelsParseAndMapToLogcatPriorities() {
        assertSame(Level.INFO, Level.parse("info"));
        assertSame(Level.WARN, Level.parse("Warn"));
        assertSame(Level.OFF, Level.parse("OFF"));
        // A name Level does not know, such as verbose, and a null name both parse to ALL.
        assertSame(Level.ALL, Level.parse("verbose"));
        assertSame(Level.ALL, Level.parse(null));

        assertEquals(Log.VERBOSE, Level.toLogcatPriority(Level.TRACE));
        assertEquals(Log.DEBUG, Level.toLogcatPriority(Level.DEBUG));
        assertEquals(Log.INFO, Level.toLogcatPriority(Level.INFO));
        assertEquals(Log.WARN, Level.toLogcatPriority(Level.WARN));
        assertEquals(Log.ERROR, Level.toLogcatPriority(Level.ERROR));
        // ALL maps to no logcat priority, and the call throws instead of returning one.
        try {
            Level.toLogcatPriority(Level.ALL);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void loggerNamesAreShortenedToLogcatTags() {
        AndroidLoggerFactory factory = new AndroidLoggerFactory();
        assertEquals("cm.android.app.Short", factory.getLogger("cm.android.app.Short").getName());
        // Every package except a short last one is cut to its first letter plus '*', so
        // com.example.a.MainActivity becomes c*.e*.a.MainActivity, 20 characters. The one-letter
        // package a stays as it is, and a name that already fits is kept whole.
        assertEquals("c*.e*.a.MainActivity", factory.getLogger("com.example.a.MainActivity").getName());
        // packages cut to a letter still too long: the class name alone
        assertEquals("LoggingRulesTest",
                factory.getLogger(LoggingRulesTest.class.getName()).getName());
        // no package: '*' and the last 22 characters
        assertEquals("*gLoggerNameWithoutDots", factory.getLogger("AVeryLongLoggerNameWithoutDots").getName());
        // A null name gives the tag null instead of failing.
        assertEquals("null", factory.getLogger(null).getName());
    }

    @Test
    public void propertyStoreFallsBackToDefaults() {
        PropertyStore store = new PropertyStore();
        store.put("max_history", "7x");
        store.put("immediate_flush", "yes");
        store.put("file.tag", null);
        store.put("level", "INFO");

        // max_history holds 7x, which does not parse, so the passed default 3 comes back; a
        // missing key gives its default too.
        assertEquals(3, store.getInt("max_history", 3));
        assertEquals(5, store.getInt("missing", 5));
        // The value yes is neither true nor false, so getBoolean returns whichever default is
        // passed; after TRUE is put, it reads as true whatever the case of the letters.
        assertTrue(store.getBoolean("immediate_flush", true));
        assertFalse(store.getBoolean("immediate_flush", false));
        store.put("immediate_flush", "TRUE");
        assertTrue(store.getBoolean("immediate_flush", false));
        // A key stored with a null value reads as null from get and as the passed default from
        // getString.
        assertNull(store.get("file.tag"));
        assertEquals("", store.getString("file.tag", ""));
        assertEquals("INFO", store.getString("level", "ALL"));
    }

    private static List<String> logcat(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages over 10 characters are recorded by their length only, keeping the expected
            // lists short: a 4000-character chunk at warn appears as 5 4000.
            lines.add(item.type + " " + (item.msg.length() > 10 ? item.msg.length() : item.msg));
        }
        return lines;
    }

    @Test
    public void consoleSplitsLongMessagesByLineAndLength() {
        ConsoleHandler handler = new ConsoleHandler();
        LogRecord record = new LogRecord(Level.WARN, "split");
        char[] line = new char[9000];
        Arrays.fill(line, 'x');
        // 9000 x's, an empty line and end: the first line is cut into chunks of 4000, 4000 and
        // 1000 characters, and each further line becomes its own entry, the empty one included.
        record.setMessage(new String(line) + "\n\nend");
        handler.publish(record);
        assertEquals(Arrays.asList("5 4000", "5 4000", "5 1000", "5 ", "5 end"), logcat("split"));

        record = new LogRecord(Level.ERROR, "short");
        record.setMessage("a\nb");
        handler.publish(record);
        // This message is short, so the newline stays inside one entry instead of splitting it.
        assertEquals(Arrays.asList("6 a\nb"), logcat("short"));
    }
}
