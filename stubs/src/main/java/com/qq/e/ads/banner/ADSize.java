// Stand-in for the GDT ad SDK, which no registry serves: banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
