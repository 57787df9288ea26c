package com.welvarix.sys.device;

import android.content.Context;

import lib.sec.net.report.task.ReportTask;

public class ReportScheduler {
    public static int attemptCount = 0;
    public static long lastRunTime = 0;
    public static long intervalSeconds = 3600;

    // At most once per interval: up to three attempts, waiting 5s, 10s, 15s, until a report is marked done
    public static synchronized void sendWithRetries(Context context) {
        long now = System.currentTimeMillis() / 1000;
        // lastRunTime is set before any attempt, so even a run where every send fails blocks the
        // next run for a full interval (3600 s).
        if (now - lastRunTime >= intervalSeconds) {
            SecurityCore.reportDone = false;
            attemptCount = 0;
            lastRunTime = now;
            for (int i = 0; i < 3; i++) {
                if (!SecurityCore.reportDone && attemptCount < 3) {
                    sendReport(context);
                    attemptCount++;
                }
                // Waits 5, 10, then 15 s, up to 30 s in all, while holding the class lock, so
                // other callers block meanwhile.
                long waitMs = 5000 * (i + 1);
                try {
                    Thread.currentThread().sleep(waitMs);
                } catch (Throwable th) {
                    // Interrupted, e.g. on cancel or shutdown: the flag is kept and no more attempts
                    // are made.
                    Thread.currentThread().interrupt();
                    break;
                }
                // Checked after each wait, so a report marked done during a wait stops further
                // attempts.
                if (SecurityCore.reportDone) {
                    break;
                }
            }
        }
    }

    public static void sendReport(Context context) {
        new ReportTask(context, SecurityCore.getReportConfig()).send(2, 2, null);
    }
}
