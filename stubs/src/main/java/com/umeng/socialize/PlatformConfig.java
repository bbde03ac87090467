// Stand-in for the Umeng share SDK, which no registry serves: platform keys, accepted and unused.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
