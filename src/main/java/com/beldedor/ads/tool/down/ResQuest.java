/*
 * A mutable record of one download, filled in by the caller; DownQueue reads url, savepath,
 * fileSize and processCallback from it.
 */
package com.beldedor.ads.tool.down;

/**
 * One download: url into savepath, expected md5 and size, and the attempts counted so far.
 */
public class ResQuest {
    public String url;
    public String savepath;
    public String md5;
    public long fileSize;
    public int retryTimes;
    public DownQueue.DownCallback processCallback;
}
