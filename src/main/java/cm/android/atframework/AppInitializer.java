/*
 * Performs process-wide setup in a fixed order: it installs a default HTTPS hostname verifier,
 * initializes the work directory, then configures logging. Logging depends on the work directory,
 * because log files go under its log/ subfolder, so initAtCraft must run before initLogging. The
 * level is ALL for non-release builds and INFO for release, with a max history of 7 and files
 * tagged by process name. Finally the cm.java.logging API is routed to slf4j, with
 * android.util.Log priorities mapped to slf4j levels.
 */
package cm.android.atframework;

import android.content.Context;

import cm.android.app.core.net2.HttpClientFactory;
import cm.android.app.mdm.MdmUtil;
import cm.android.atmodule.util.ProcessUtils;
import cm.android.atcraft.workdir.WorkDir;
import cm.android.logging.Level;
import cm.android.logging.LogConfig;
import cm.android.logging.LogManager;
import cm.android.logging.output.ConsoleAppender;
import cm.android.logging.output.FileAppender;
import cm.java.logging.LogFactory;
import cm.java.logging.wrapper.LogBackend;
import cm.java.logging.wrapper.LoggerWrapper;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInitializer {
    private static final Logger logger = LoggerFactory.getLogger(AppInitializer.class);

    private static void setupHostnameVerifier(final Context context) {
        // This sets the JVM-wide default, so it affects every HttpsURLConnection created
        // afterwards that does not set its own verifier.
        HttpsURLConnection.setDefaultHostnameVerifier(new HttpClientFactory.SslHostnameVerifier());
    }

    private static void initAtCraft(final Context context) {
        WorkDir.init(context);
    }

    private static void initLogging(final Context context) {
        // Any build that MdmUtil does not report as release logs everything; a release build keeps
        // INFO and above.
        final boolean debug = !MdmUtil.isRelease(context);
        final Level level = debug ? Level.ALL : Level.INFO;
        // setLevel takes the level's string form, and the directory comes from WorkDir, so
        // WorkDir.init must already have run. Each process tags its files with its own name.
        final LogConfig config = new LogConfig.Builder().setLevel(level.toString())
                .setMaxHistory(7).setFileDir(WorkDir.getDir("log/").getAbsolutePath())
                .setFileTag(ProcessUtils.getProcessName(context))
                .build();
        LogManager.getInstance().configure(config);
        
        final ConsoleAppender consoleAppender = new ConsoleAppender();
        final FileAppender fileAppender = new FileAppender();
        LogManager.getInstance().startAppenders(consoleAppender, fileAppender);

        // Routes the cm.java.logging API to slf4j loggers
        LogFactory.setProvider(new LogFactory.Provider() {
            @Override
            public cm.java.logging.Logger getLogger(final String name) {
                // A new wrapper is built for each requested name, but the backend looks up the
                // slf4j logger by the tag passed on each call, not by that name.
                return new LoggerWrapper(name, new LogBackend() {
                    @Override
                    public boolean isLoggable(final String tag, final int level) {
                        // Maps VERBOSE to trace, DEBUG to debug, INFO to info, WARN to warn and
                        // ERROR to error; any other priority reports false.
                        switch (level) {
                            case android.util.Log.VERBOSE: {
                                return LoggerFactory.getLogger(tag).isTraceEnabled();
                            }
                            case android.util.Log.DEBUG: {
                                return LoggerFactory.getLogger(tag).isDebugEnabled();
                            }
                            case android.util.Log.INFO: {
                                return LoggerFactory.getLogger(tag).isInfoEnabled();
                            }
                            case android.util.Log.WARN: {
                                return LoggerFactory.getLogger(tag).isWarnEnabled();
                            }
                            case android.util.Log.ERROR: {
                                return LoggerFactory.getLogger(tag).isErrorEnabled();
                            }
                            default: {
                                return false;
                            }
                        }
                    }

                    @Override
                    public void log(final String tag, final int level, final String msg) {
                        // Levels outside VERBOSE..ERROR, such as ASSERT, are dropped without
                        // output, matching isLoggable.
                        switch (level) {
                            case android.util.Log.VERBOSE: {
                                LoggerFactory.getLogger(tag).trace(msg);
                                break;
                            }
                            case android.util.Log.DEBUG: {
                                LoggerFactory.getLogger(tag).debug(msg);
                                break;
                            }
                            case android.util.Log.INFO: {
                                LoggerFactory.getLogger(tag).info(msg);
                                break;
                            }
                            case android.util.Log.WARN: {
                                LoggerFactory.getLogger(tag).warn(msg);
                                break;
                            }
                            case android.util.Log.ERROR: {
                                LoggerFactory.getLogger(tag).error(msg);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Order matters: initLogging reads WorkDir for its file directory, so initAtCraft must come
     * first.
     */
    public static void init(final Context context) {
        setupHostnameVerifier(context);
        initAtCraft(context);
        initLogging(context);
    }
}
