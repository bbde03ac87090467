// Stand-in for the Pangle (TT) ad SDK, which no registry serves: the control of its ad app
// downloads. The stand-in runs no downloads, so there is nothing to pause, resume or install.
package com.bytedance.sdk.openadsdk;

public class TTGlobalAppDownloadController {

    /** Moves download id on from its state internalStatusKey (pause, resume, install or retry). */
    public void changeDownloadStatus(int internalStatusKey, long id) {
    }
}
