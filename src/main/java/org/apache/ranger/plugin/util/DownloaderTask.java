/*
 * Timer task that puts the same trigger object on a blocking queue each time the timer fires. A
 * consumer taking from that queue then starts a download. put waits while a bounded queue is full,
 * so a slow consumer holds up the timer thread.
 */
package org.apache.ranger.plugin.util;

import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Timer task that puts its trigger on the download queue each time it runs.
 */
public class DownloaderTask extends TimerTask {
    private static final Log LOG = LogFactory.getLog(DownloaderTask.class);
    private final BlockingQueue<DownloadTrigger> queue;
    private final DownloadTrigger timerTrigger;

    public DownloaderTask(BlockingQueue<DownloadTrigger> queue, DownloadTrigger timerTrigger) {
        this.queue = queue;
        this.timerTrigger = timerTrigger;
    }

    @Override
    public void run() {
        try {
            queue.put(timerTrigger);
        } catch (InterruptedException excp) {
            LOG.error("interrupted while queueing download trigger", excp);
            // Restores the interrupt flag that put cleared when it threw, so the timer thread can
            // still see that it was interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
