/*
 * Hands out one cached AndroidLogger per shortened name. shortenName fits class names into 23
 * characters by abbreviating package segments, or by keeping only the tail.
 */
package cm.android.log.slf4j;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * {@link org.slf4j.ILoggerFactory} that caches one AndroidLogger per shortened logger name.
 */
public class AndroidLoggerFactory implements ILoggerFactory {

    private static final Pattern anonymousSuffixPattern = Pattern.compile("\\$\\d+$");
    /**
     * Keyed by shortened name, so two long names that shorten alike share one logger.
     */
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    /**
     * Return an appropriate {@link org.slf4j.Logger} instance by name.
     */
    @Override
    public Logger getLogger(String name) {
        String androidCompatibleName = shortenName(name);
        Logger logger = loggers.get(androidCompatibleName);
        if (logger != null) {
            return logger;
        } else {
            Logger newInstance = new AndroidLogger(androidCompatibleName);
            // putIfAbsent settles a race between threads: whichever instance was stored first is
            // returned to both.
            Logger oldInstance = loggers.putIfAbsent(androidCompatibleName, newInstance);
            return oldInstance == null ? newInstance : oldInstance;
        }
    }

    static String shortenName(String name) {
        // A null name becomes the literal text "null", which is then cached like any other name.
        if (name == null) return "null";

        //max length is 23
        final int LIMIT = 23;
        final int nameLen = name.length();

        if (nameLen <= LIMIT) {
            return name;
        }

        StringBuilder compatibleName = new StringBuilder(LIMIT + 3);
        int prevDot = 0;
        int nextDot = 0;
        // Each package segment becomes its first letter, plus '*' if it had more than one letter,
        // and a dot; e.g. com.example.net.HttpClient (26 characters) becomes c*.e*.n*.HttpClient
        // (19).
        while ((nextDot = name.indexOf('.', prevDot)) != -1) {
            compatibleName.append(name.charAt(prevDot));
            if((nextDot-prevDot) > 1){
                compatibleName.append('*');
            }
            compatibleName.append('.');
            prevDot = nextDot + 1;
            if (compatibleName.length() > LIMIT) return tailName(name);
        }
        // An empty builder means the name had no dot; that case and an over-long result both fall
        // back to tailName.
        if (compatibleName.length() == 0 || ((compatibleName.length() + (nameLen - prevDot)) > LIMIT))
            return tailName(name);

        return compatibleName.append(name, prevDot, nameLen).toString();
    }

    private static String tailName(String name) {
        final int LIMIT = 23;
        int len = name.length();
        int lastDotIdx = name.lastIndexOf('.');
        // Keeps the simple name if it fits, else '*' plus the last 22 characters, 23 in all; e.g.
        // a 30-character name without dots keeps characters 8 to 29.
        if ((lastDotIdx != -1) && (len - (lastDotIdx + 1)) <= LIMIT) {
            return name.substring(lastDotIdx + 1);
        } else {
            return '*' + name.substring(len - LIMIT + 1);
        }
    }
}
