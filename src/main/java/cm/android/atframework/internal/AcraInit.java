/*
 * Sets up ACRA crash reporting for the application, writing reports through LocalSenderFactory
 * with a fixed set of fields.
 */
package cm.android.atframework.internal;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public final class AcraInit {
    public static void init(Application application) {
        ConfigurationBuilder builder = new ConfigurationBuilder(application);
        builder.setReportSenderFactoryClasses(LocalSenderFactory.class);
        builder.setCustomReportContent(ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
                ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.PACKAGE_NAME, ReportField.STACK_TRACE);
        // The crash is also passed on to Android's default handler, so the normal crash behaviour
        // still follows the local write.
        builder.setAlsoReportToAndroidFramework(true);
        try {
            ACRA.init(application, builder.build());
        } catch (ACRAConfigurationException e) {
            // A bad configuration is only logged, and crash reporting stays off.
            AtLogger.getLogger().error(e.getMessage(), e);
        }
    }

}
