// Stand-in for the Pangle (TT) ad SDK, which no registry serves: the state of one ad app download.
package com.bytedance.sdk.openadsdk;

public class TTAppDownloadInfo {

    private final long mId;
    private final String mAppName;
    private final long mCurrBytes;
    private final long mTotalBytes;
    private final int mInternalStatusKey;

    public TTAppDownloadInfo(long id, String appName, long currBytes, long totalBytes, int internalStatusKey) {
        mId = id;
        mAppName = appName;
        mCurrBytes = currBytes;
        mTotalBytes = totalBytes;
        mInternalStatusKey = internalStatusKey;
    }

    public long getId() {
        return mId;
    }

    public String getAppName() {
        return mAppName;
    }

    public long getCurrBytes() {
        return mCurrBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public int getInternalStatusKey() {
        return mInternalStatusKey;
    }
}
