/*
 * Periodic task that re-reads the policy poll interval from the service's security XML and
 * restarts policy download polling when that interval changes. Each run loads
 * ranger-<serviceType>-security.xml through the context class loader and reads the key built from
 * the plugin's property prefix. It compares the value with the interval it last applied. On a
 * change it cancels the held download timer and schedules a new DownloaderTask on a fresh timer.
 * That task feeds the same queue with the same trigger. Any failure is logged, and the current
 * schedule is left as it was.
 */
package org.apache.ranger.plugin.util;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.ranger.plugin.service.RangerBasePlugin;

public class DynamicReadConfTask extends TimerTask {

    private static final Log LOG = LogFactory.getLog(DynamicReadConfTask.class);
    private final RangerBasePlugin plugIn;
    private final String  serviceType;
    /**
     * Last interval applied; each run compares the file value against it, so a restart happens
     * only when the value actually differs.
     */
    private long pollingIntervalMs;
    /**
     * Replaced in this field on each restart, so later restarts cancel the newest timer.
     */
    private Timer policyDownloadTimer;
    private BlockingQueue<DownloadTrigger> policyDownloadQueue;
    private DownloadTrigger timerTrigger;

    public DynamicReadConfTask(RangerBasePlugin plugIn, String  serviceType, long pollingIntervalMs, Timer policyDownloadTimer, BlockingQueue<DownloadTrigger> policyDownloadQueue, DownloadTrigger timerTrigger) {
        this.plugIn = plugIn;
        this.serviceType = serviceType;
        this.pollingIntervalMs = pollingIntervalMs;
        this.policyDownloadTimer = policyDownloadTimer;
        this.policyDownloadQueue = policyDownloadQueue;
        this.timerTrigger = timerTrigger;
    }


    @Override
    public void run() {
        dynamicReadPollIntervalMs();
    }

    private void dynamicReadPollIntervalMs() {
        FileInputStream in = null;
        try {
            Configuration conf = new Configuration();
            String securityCfg = "ranger-" + serviceType + "-security.xml";
            // If the file is not on the classpath, getResource returns null and the resulting
            // exception is caught below, leaving polling unchanged.
            String path = Thread.currentThread().getContextClassLoader().getResource(securityCfg).getPath();
            in = new FileInputStream(path);
            conf.addResource(in);
            String pollKey = plugIn.getConfig().getPropertyPrefix() + ".policy.pollIntervalMs";
            // A missing key falls back to the current interval, so no restart follows; e.g.
            // current 30000 and a file value of 60000 restarts polling with 60000 as both the
            // delay and the period.
            long newPollInterval = conf.getLong(pollKey, pollingIntervalMs);
            if (newPollInterval != pollingIntervalMs) {
                pollingIntervalMs = newPollInterval;
                LOG.info("poll interval changed to " + newPollInterval + ", restart poll schedule");
                // ok,we have a new poll interval,restart timer task
                this.policyDownloadTimer.cancel();
                // A cancelled Timer rejects new tasks, so a new daemon timer is created; the
                // timestamp keeps the thread names distinct.
                this.policyDownloadTimer = new Timer("policyDownloadTimer" + System.currentTimeMillis(), true);
                this.policyDownloadTimer.schedule(new DownloaderTask(this.policyDownloadQueue,this.timerTrigger), this.pollingIntervalMs, this.pollingIntervalMs);
            }
        } catch (Exception excp) {
            LOG.error("failed to read dynamic poll interval", excp);
        } finally {
            // Runs on both success and failure so the stream opened above is released; a close
            // failure is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception excp) {
                    LOG.error("error while closing opened inputstream", excp);
                }
            }
        }
    }
}
