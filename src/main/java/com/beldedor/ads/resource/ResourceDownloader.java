/*
 * Keeps downloaded ad resources in step with AdsConfigManager: one zipped main bundle plus the
 * horizontal and vertical image of each inner ad. updateResources keeps quests whose URLs are
 * still wanted, cancels the rest and enqueues what is missing. DownQueue reports back through
 * onDownSuccess and onDownFail, where files are checked by MD5. The bundle is then unzipped into
 * the resource directory and images are copied to the cache. Failed or corrupt downloads wait in
 * retryQuests until one delayed main-thread pass re-queues them together.
 */
package com.beldedor.ads.resource;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.model.InnerAdsItem;
import com.beldedor.ads.manager.settings.AdsConfigManager;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.ads.tool.down.DownQueue;
import com.beldedor.ads.tool.down.ResQuest;
import com.beldedor.ads.tool.utils.FileReadUtil;
import com.beldedor.ads.tool.utils.Md5Utils;
import com.beldedor.ads.tool.utils.UnZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourceDownloader implements DownQueue.DownCallback {
    private static ResourceDownloader instance;
    /**
     * Current bundle quest; onDownSuccess tells the bundle from images by identity with this
     * field.
     */
    private ResQuest mainQuest;
    private DownQueue downQueue;
    /**
     * Tracked downloads by URL, including quests parked at the retry limit; created by the first
     * updateResources.
     */
    private Map<String, ResQuest> activeQuests;
    private Map<String, ResQuest> retryQuests;
    /**
     * Pending delayed retry task or null; scheduleRetry posts at most one, and the task clears
     * this field when it runs.
     */
    private Runnable retryTask;
    private int maxConcurrent = 1;
    private long finishTime;
    private boolean resReady;
    private int mainRetryTimes;

    public static ResourceDownloader getInstance() {
        if (instance == null) instance = new ResourceDownloader();
        return instance;
    }

    private ResQuest getActiveQuest(String url) {
        if (activeQuests != null && activeQuests.containsKey(url)) {
            return activeQuests.get(url);
        }
        return null;
    }

    /**
     * Registers the quest under its URL and replaces any earlier entry; activeQuests must already
     * exist.
     */
    private ResQuest createQuest(String url, long len, String md5, String savepath) {
        ResQuest quest = new ResQuest();
        quest.fileSize = len;
        quest.md5 = md5;
        quest.processCallback = this;
        quest.savepath = savepath;
        quest.url = url;
        activeQuests.put(url, quest);
        return quest;
    }

    /**
     * The attempt is counted first: with a limit of 3, retryTimes 1 and 2 stay queued and 3 is
     * dropped. A queued quest gets a retry pass.
     */
    private void retryQuest(ResQuest q) {
        q.retryTimes += 1;
        if (q.retryTimes < AdsConfigManager.getInstance().getMaxRetryTimes()) {
            synchronized (retryQuests) {
                if (!retryQuests.containsKey(q.url)) {
                    retryQuests.put(q.url, q);
                }
            }
            scheduleRetry();
        }
    }

    private void enqueueDownload(String url, long len, String md5) {
        if (ResourcePaths.hasCacheFile(url)) {
            return;
        }
        String localName = ResourcePaths.toLocalName(url);
        File dir = ResourcePaths.getDownTempDir();
        File tmpFile = new File(dir, localName + "tmp");
        ResQuest quest = createQuest(url, len, md5, tmpFile.getAbsolutePath());
        downQueue.addDownResQuest(quest);
    }

    /**
     * Carries a still-wanted quest into the new map, so it is not cancelled and recreated.
     */
    private void moveQuest(Map<String, ResQuest> newActiveQuests, String url) {
        ResQuest quest = getActiveQuest(url);
        if (quest != null) {
            newActiveQuests.put(url, quest);
            if (activeQuests != null) {
                activeQuests.remove(url);
            }
        }
    }

    /**
     * While a task is pending, further calls do nothing. After five seconds the pass re-queues
     * every quest in retryQuests. Quests stay in retryQuests until success, the limit in
     * onDownFail, or updateResources dropping their URL.
     */
    private void scheduleRetry() {
        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so failures during this pass can schedule the next one.
                    retryTask = null;
                    synchronized (retryQuests) {
                        Iterator<String> iterator = retryQuests.keySet().iterator();
                        while (iterator.hasNext()) {
                            String url = iterator.next();
                            downQueue.addDownResQuest(retryQuests.get(url));
                        }
                    }
                    downQueue.start();
                }
            };
            Helper.runOnMainThread(retryTask, 5000L);
        }
    }

    /**
     * Cancels a pending retry, moves wanted quests aside, and removes every leftover URL from
     * retries and the queue. The wanted quests are then restored. The bundle is requested only if
     * no quest survived for it and FINISH_RES_URL_KEY does not already hold the same URL.
     */
    public void updateResources() {
        AdsConfigManager config = AdsConfigManager.getInstance();
        if (config == null) {
            return;
        }
        if (retryTask != null) {
            Helper.removeOnMainThread(retryTask);
            retryTask = null;
        }
        if (retryQuests == null) {
            retryQuests = new HashMap<>();
        }
        Map<String, ResQuest> newActiveQuests = new HashMap<>();
        String mainUrl = config.getResUrl();
        moveQuest(newActiveQuests, mainUrl);
        ArrayList<InnerAdsItem> adItem = config.getInnerAdsItems();
        if (adItem != null && activeQuests != null) {
            for (InnerAdsItem item : adItem) {
                moveQuest(newActiveQuests, item.imgH);
                moveQuest(newActiveQuests, item.imgV);
            }
        }
        // Anything left here is no longer in the config, for example an image of a removed ad.
        if (activeQuests != null) {
            if (activeQuests.size() > 0) {
                Iterator<String> iterator = activeQuests.keySet().iterator();
                while (iterator.hasNext()) {
                    String url = iterator.next();
                    synchronized (retryQuests) {
                        retryQuests.remove(url);
                    }
                    if (downQueue != null) {
                        downQueue.deleteDownResquest(url);
                    }
                }
                synchronized (activeQuests) {
                    activeQuests.clear();
                }
            }
        }
        if (activeQuests == null) {
            activeQuests = new HashMap<>();
        }
        if (newActiveQuests.size() > 0) {
            synchronized (activeQuests) {
                activeQuests.putAll(newActiveQuests);
            }
            newActiveQuests.clear();
        }
        if (downQueue == null) {
            downQueue = new DownQueue();
        }
        ResQuest quest = getActiveQuest(mainUrl);
        if (quest == null) {
            mainRetryTimes = 0;
            String finishUrl = SpHelper.getString(BeldedorAdsSdk.getContext(), "FINISH_RES_URL_KEY");
            if (finishUrl == null || !finishUrl.equals(mainUrl)) {
                File dir = ResourcePaths.getDownTempDir();
                // A timestamped name keeps each bundle download separate from earlier temp files.
                File mainFile = new File(dir, "adsRes_" + System.currentTimeMillis() + ".ziptmp");
                String md5 = config.getResMd5();
                quest = createQuest(mainUrl, config.getResFileSize(), md5, mainFile.getAbsolutePath());
                downQueue.addDownResQuest(quest);
            }
        }
        mainQuest = quest;
        if (mainQuest != null) {
            TrackingHelper.build().setKey("_NEW_SSD_DLD").log();
            // The bundle quest is passed to start before the images are enqueued.
            downQueue.start(mainQuest);
        }
        if (adItem != null) {
            for (InnerAdsItem item : adItem) {
                enqueueDownload(item.imgH, item.imgHSize, item.imgHMd5);
                enqueueDownload(item.imgV, item.imgVSize, item.imgVMd5);
            }
        }
        downQueue.start();
    }

    @Override
    public void onDownFail(Exception exception, int code, ResQuest quest) {
        synchronized (activeQuests) {
            activeQuests.remove(quest.url);
        }
        TrackingHelper.build().setKey("_NEW_SSD_DLDNOK").log();
        // A first failure is recorded and gets a retry pass. Repeat failures count up, and at the
        // limit the quest is parked in activeQuests so the next updateResources() keeps it through
        // moveQuest() instead of creating a new one.
        synchronized (retryQuests) {
            if (!retryQuests.containsKey(quest.url)) {
                retryQuests.put(quest.url, quest);
                scheduleRetry();
            } else {
                quest.retryTimes = quest.retryTimes + 1;
                if (quest.retryTimes >= AdsConfigManager.getInstance().getMaxRetryTimes()) {
                    retryQuests.remove(quest.url);
                    synchronized (activeQuests) {
                        activeQuests.put(quest.url, quest);
                    }
                } else {
                    scheduleRetry();
                }
            }
        }
    }

    @Override
    public void onReceive(long current, long total, long time) {

    }

    @Override
    public void onDownSuccess(ResQuest quest) {
        boolean isSuccess = true;
        synchronized (activeQuests) {
            activeQuests.remove(quest.url);
        }
        synchronized (retryQuests) {
            if (retryQuests.containsKey(quest.url)) {
                retryQuests.remove(quest.url);
            }
        }
        if (mainQuest == quest) {
            TrackingHelper.build().setKey("_NEW_SSD_DLDOK").log();
            try {
                String curMd5 = Md5Utils.fileMd5(quest.savepath);
                LogHelper.i("res资源，下载资源md5：" + curMd5);
                LogHelper.i("res资源，原来资源md5：" + quest.md5);
                // A null expected MD5 skips the check. FINISH_RES_URL_KEY is written only when
                // unzip returns UNZIP_OK, so after a failed unzip the next updateResources
                // downloads the bundle again.
                if (quest.md5 == null || quest.md5.equals(curMd5)) {
                    mainQuest = null;
                    finishTime = System.currentTimeMillis();
                    resReady = true;
                    File dir = ResourcePaths.getResDir();
                    String resPath = dir.getAbsolutePath();
                    LogHelper.i("res资源，下载路径：" + quest.savepath);
                    LogHelper.i("res资源，解压路径：" + resPath);
                    isSuccess = UnZipper.unzip(quest.savepath, resPath) == UnZipper.UNZIP_OK;
                    LogHelper.i("res资源，解压结果：" + isSuccess);
                    if (isSuccess) {
                        SpHelper.putString(BeldedorAdsSdk.getContext(), "FINISH_RES_URL_KEY", quest.url);
                    }
                } else {
                    // mainQuest stays set, so the retried download is still recognised as the
                    // bundle.
                    File uselessFile = new File(quest.savepath);
                    LogHelper.i("res资源，下载完成后，md5检验失败：" + uselessFile.getAbsolutePath());
                    uselessFile.delete();
                    retryQuest(quest);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                File downFile = new File(quest.savepath);
                // Same rule for images. A verified image is copied to the cache path that
                // hasCacheFile checks, and the temp file is then deleted.
                if (quest.md5 != null && !quest.md5.equals(Md5Utils.fileMd5(quest.savepath))) {
                    LogHelper.i("image资源，下载完成后，md5检验失败：" + downFile.getAbsolutePath());
                    downFile.delete();
                    retryQuest(quest);
                } else {
                    File dir = ResourcePaths.getCacheDir();
                    String localName = ResourcePaths.toLocalName(quest.url);
                    File cacheFile = new File(dir, localName);
                    LogHelper.i("image资源，下载完成后，复制结果："
                            + FileReadUtil.copyFile(downFile.getAbsolutePath(), cacheFile.getAbsolutePath()));
                    LogHelper.i("image资源，下载完成后，保存路径：" + cacheFile.getAbsolutePath());
                    downFile.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // This check is only reached for images: once nothing is active but retries remain, a
            // retry pass is scheduled.
            if (activeQuests.size() == 0 && retryQuests.size() > 0) {
                scheduleRetry();
            }
        }
    }
}
