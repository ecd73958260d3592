/*
 * Checks DynamicReadConfTask, which reads ranger-<type>-security.xml from the context class
 * loader. When the poll interval there differs from the current one, the task cancels the given
 * timer and reschedules downloads. When the interval is the same or the file is absent, the timer
 * is left alone. Each test swaps in a class loader over a temporary folder and restores the
 * original afterwards.
 */
package org.apache.ranger.plugin.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.ranger.plugin.service.RangerBasePlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicReadConfTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured at construction so restore can put it back; otherwise later tests would keep
     * loading from the deleted temporary folder.
     */
    private final ClassLoader original = Thread.currentThread().getContextClassLoader();
    private final BlockingQueue<DownloadTrigger> queue = new LinkedBlockingQueue<>();
    private final DownloadTrigger trigger = new DownloadTrigger();
    /**
     * Daemon, so a task still scheduled at the end cannot keep the JVM alive.
     */
    private final Timer timer = new Timer(true);

    @Before
    public void writeSecurityConf() throws Exception {
        // Sets the hive poll interval to 300 ms; the property name is the plugin prefix
        // "ranger.plugin.hive" followed by ".policy.pollIntervalMs".
        File conf = folder.newFile("ranger-hive-security.xml");
        Files.write(conf.toPath(), ("<configuration><property><name>ranger.plugin.hive.policy.pollIntervalMs</name>"
            + "<value>300</value></property></configuration>").getBytes(StandardCharsets.UTF_8));
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}));
    }

    @After
    public void restore() {
        Thread.currentThread().setContextClassLoader(original);
        timer.cancel();
    }

    /**
     * Scheduling on a cancelled Timer throws IllegalStateException, so this tells whether the task
     * cancelled the timer. The long delay keeps the probe from running during the test.
     */
    private static void assertUsable(Timer timer) {
        timer.schedule(new DownloaderTask(new LinkedBlockingQueue<>(), null), 60000);
    }

    @Test
    public void changedIntervalRestartsSchedule() throws Exception {
        long start = System.currentTimeMillis();
        // 60000 differs from the file's 300, so the old timer is cancelled and the trigger arrives
        // after about 300 ms, hence the elapsed-time check.
        new DynamicReadConfTask(new RangerBasePlugin("hive"), "hive", 60000, timer, queue, trigger).run();
        assertThrows(IllegalStateException.class, () -> assertUsable(timer));
        assertSame(trigger, queue.poll(10, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 300);
    }

    @Test
    public void sameIntervalOrMissingFileKeepsSchedule() {
        // Same interval, then a type with no security file: neither cancels the timer.
        new DynamicReadConfTask(new RangerBasePlugin("hive"), "hive", 300, timer, queue, trigger).run();
        assertUsable(timer);
        new DynamicReadConfTask(new RangerBasePlugin("kafka"), "kafka", 60000, timer, queue, trigger).run();
        assertUsable(timer);
    }
}
