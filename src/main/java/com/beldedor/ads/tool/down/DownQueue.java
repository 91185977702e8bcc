/*
 * Downloads queued ResQuests in order on one background thread at a time. start launches that
 * thread only when none is running, and the thread keeps polling next until the queue is empty.
 * next clears mRunning under the same lock, so a quest added after the thread finishes waits for
 * another start call. Each quest reports to its own DownCallback from the worker thread: onReceive
 * for each chunk, then onDownFail or onDownSuccess.
 */
package com.beldedor.ads.tool.down;

import android.os.SystemClock;

import com.beldedor.ads.tool.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Downloads queued quests over HTTP, one at a time on a worker thread, reporting to each quest's
 * callback.
 */
public class DownQueue {
    private final LinkedList<ResQuest> mQuests = new LinkedList<>();
    /**
     * True while a worker thread owns the queue; it is read and written only under this object's
     * lock.
     */
    private boolean mRunning;

    public interface DownCallback {
        void onDownFail(Exception exception, int code, ResQuest quest);

        void onReceive(long current, long total, long time);

        void onDownSuccess(ResQuest quest);
    }

    public synchronized void addDownResQuest(ResQuest quest) {
        // ResQuest does not override equals, so this only stops the same object being queued
        // twice; two quests for one url are both kept.
        if (!mQuests.contains(quest)) mQuests.add(quest);
    }

    public synchronized void deleteDownResquest(String url) {
        Iterator<ResQuest> iterator = mQuests.iterator();
        while (iterator.hasNext()) {
            // Removes every queued quest with this url; a quest already being downloaded is out of
            // the list and carries on.
            if (iterator.next().url.equals(url)) iterator.remove();
        }
    }

    /**
     * Puts quest first in the queue and starts downloading.
     */
    public synchronized void start(ResQuest quest) {
        // Removing first moves an already queued quest to the front instead of queuing it twice.
        mQuests.remove(quest);
        mQuests.addFirst(quest);
        start();
    }

    public synchronized void start() {
        // While a thread is running it will reach new quests by polling, so no second thread is
        // started.
        if (mRunning || mQuests.isEmpty()) return;
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResQuest quest;
                while ((quest = next()) != null) {
                    download(quest);
                }
            }
        }, "BeldedorDownQueue").start();
    }

    private synchronized ResQuest next() {
        ResQuest quest = mQuests.poll();
        // mRunning is cleared in the same locked step as the empty poll. A concurrent start
        // therefore either queued its quest before this poll, or sees mRunning false and starts a
        // new thread, so no quest is left waiting.
        if (quest == null) mRunning = false;
        return quest;
    }

    private void download(ResQuest quest) {
        LogHelper.i("DownQueue: " + quest.url + " -> " + quest.savepath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(quest.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                quest.processCallback.onDownFail(new IOException("HTTP " + code + " for " + quest.url), code, quest);
                return;
            }
            // When the length header is missing or zero, total falls back to quest.fileSize; with
            // no header and fileSize 5000, total is 5000.
            long total = connection.getContentLength() > 0 ? connection.getContentLength() : quest.fileSize;
            long start = SystemClock.elapsedRealtime();
            File file = new File(quest.savepath);
            // Makes the save folder first, so FileOutputStream can create the file.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    // current counts the bytes written so far, and time is the milliseconds since
                    // the response arrived.
                    quest.processCallback.onReceive(current, total, SystemClock.elapsedRealtime() - start);
                }
            }
        } catch (IOException e) {
            // The code -1 marks a failure with no HTTP status, such as a timeout or a write error.
            quest.processCallback.onDownFail(e, -1, quest);
            return;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Reached only after both streams are closed and the connection is disconnected.
        quest.processCallback.onDownSuccess(quest);
    }
}
