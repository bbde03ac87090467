/*
 * Holds an ad result: status strings, an int adtype, ratioList and detail entries, each with an
 * adid, an int ctype, h5, pkgname, title and pic.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class LekuAdEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * title : 测试视频
     * adtype : 1
     * ratioList : 10
     * detail : [{"adid":"ae455cb71a5c4be0b71a0bc1048eaec8","ctype":1,"h5":"http://www.sina.com.cn/","pkgname":"","title":"focos引领产业先锋，提供优质两弹、透镜、校准器一体化","pic":"http://image.uc.cn/s/wemedia/s/upload/2016/4/7/1331_1459998737428_2340.png"}]
     */

    public String busCode;
    public String busMsg;
    /**
     * ratioList is one String, not a list; the sample value is 10. The sample's top-level title
     * has no field here.
     */
    public String ratioList;
    public int adtype;
    public List<DetailBean> detail;

    public static class DetailBean {
        /**
         * adid : ae455cb71a5c4be0b71a0bc1048eaec8
         * ctype : 1
         * h5 : http://www.sina.com.cn/
         * pkgname :
         * title : focos引领产业先锋，提供优质两弹、透镜、校准器一体化
         * pic : http://image.uc.cn/s/wemedia/s/upload/2016/4/7/1331_1459998737428_2340.png
         */

        public String adid;
        public int ctype;
        public String h5;
        public String pkgname;
        public String title;
        public String pic;
    }
}
