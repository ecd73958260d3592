package org.apache.ranger.plugin.util;

/**
 * A request to download policies, put on the download queue.
 */
public class DownloadTrigger {
}
