/*
 * Appends ACRA crash reports to one text file per day. ACRA calls create to get a LocalSender that
 * holds its configuration. send picks the day's file, formats the report into field=value lines
 * and appends it, so several crashes on one day share one file. Failures to create or write the
 * file are logged and never passed back to ACRA.
 */
package cm.android.atframework.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import cm.android.atcraft.workdir.WorkDir;
import cm.android.util.DateFormatUtil;
import cm.android.util.StorageUtil;
import cm.java.util.EmptyUtils;
import cm.java.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collections.ImmutableSet;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration config) {
        return new LocalSender(config);
    }

    public static class LocalSender implements ReportSender {
        private ACRAConfiguration configuration;
        private static Logger logger = LoggerFactory.getLogger("LocalSender");

        public LocalSender(ACRAConfiguration config) {
            configuration = config;
        }

        private File crashFile(Context context) {
            // The name follows crash-yyyyMMdd.txt, so it changes once per calendar day.
            String fileName = String.format("crash-%s.txt", DateFormatUtil.formatTime("yyyyMMdd", System.currentTimeMillis()));
            logger.info("crashFileName = " + fileName);
            // Uses the work directory's "crash" folder when external storage is mounted, otherwise
            // a "crash" folder under the app's private files directory.
            return StorageUtil.isMounted() ? new File(WorkDir.getDir("crash"), fileName) :
                    new File(context.getFilesDir().getAbsolutePath() + "/crash", fileName);
        }

        @Override
        public void send(Context context, CrashReportData report) throws ReportSenderException {
            File file = null;
            BufferedOutputStream bos = null;
            try {
                file = crashFile(context);
                // An existing file is reused; if it can't be created, the report is dropped after
                // logging.
                if (!file.exists() && !FileUtil.createFile(file)) {
                    logger.error("createFile = false,file = " + file);
                    return;
                }

                // Append mode keeps the earlier reports of the same day.
                bos = new BufferedOutputStream(new FileOutputStream(file, true));
                String reportText = formatReport(report);
                logger.error("crash_report:{}", reportText);
                // Written in the platform's default charset.
                bos.write(reportText.getBytes());
                bos.flush();
            } catch (IOException e) {
                // The IOException is logged rather than rethrown as ReportSenderException, so send
                // never throws.
                logger.error("file = " + file, e);
            } finally {
                FileUtil.closeQuietly(bos);
            }
        }

        private String formatReport(CrashReportData report) {
            Set<ReportField> fields = configuration.getReportFields();
            // With no configured fields, falls back to ACRA's default field list.
            if (fields.isEmpty()) {
                fields = new ImmutableSet<>(ACRAConstants.DEFAULT_REPORT_FIELDS);
            }

            StringBuilder builder = new StringBuilder();
            // Each report starts with a dash line and ends with two blank lines, so reports in one
            // file stay apart; fields with empty values are left out.
            builder.append("-----------------------------------\n");
            for (ReportField field : fields) {
                String fieldValue = report.get(field);
                if (!EmptyUtils.isEmpty(fieldValue)) {
                    builder.append(field.toString()).append('=').append(fieldValue).append('\n');
                }
            }
            builder.append("\n\n");
            return builder.toString();
        }
    }
}
