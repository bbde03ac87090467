// Stand-in for the Pangle (TT) ad SDK, which no registry serves: progress of every ad app download.
package com.bytedance.sdk.openadsdk;

public interface TTGlobalAppDownloadListener {

    void onDownloadActive(TTAppDownloadInfo info);

    void onDownloadPaused(TTAppDownloadInfo info);

    void onDownloadFinished(TTAppDownloadInfo info);

    void onInstalled(String fileName, String appName, long id, int downloadStatus);

    void onDownloadFailed(TTAppDownloadInfo info);
}
