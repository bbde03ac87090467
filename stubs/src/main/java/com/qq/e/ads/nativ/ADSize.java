// Stand-in for the GDT ad SDK, which no registry serves: the size asked of a native express ad.
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
