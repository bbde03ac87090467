package com.evrovex.ustv.network.entity;

import java.util.List;

/**
 * Uses reCode and reMsg rather than busCode and busMsg.
 */
public class UserArticleEntity {


    /**
     * reCode: 0,
     * reMsg: "OK",
     * data: [
     * {
     * lekuid: 100823,
     * pic_v: " http://image.uc.cn/s/wemedia/s/upload/2016/4/7/1331_1459998737428_2340.png ",
     * title: " 点砸！迅雷旗下工作室的公众号被封了！",
     * time: "1505707742442"
     */

    public String reCode;
    public String reMsg;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * lekuid : 100823
         * pic_v :  http://image.uc.cn/s/wemedia/s/upload/2016/4/7/1331_1459998737428_2340.png
         * title :  点砸！迅雷旗下工作室的公众号被封了！
         * time : 1505707742442
         */

        public String lekuid;
        public String pic_v;
        public String title;
        public String time;
        /**
         * isSelect is not in the sample, so it is false after parsing.
         */
        public boolean isSelect;
    }
}
