// Stand-in for the Pangle (TT) ad SDK, which no registry serves: an image of a feed ad.
package com.bytedance.sdk.openadsdk;

public interface TTImage {

    String getImageUrl();
}
