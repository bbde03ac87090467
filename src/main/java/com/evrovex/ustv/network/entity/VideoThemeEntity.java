package com.evrovex.ustv.network.entity;

import java.util.List;

public class VideoThemeEntity {


    /**
     * busCode : 2004
     * busMsg : 操作成功
     * tid : f264989f82c54667bdfdbc08c0b42f5e
     * title : 话题标题
     * img : https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=36480409,3921851389&fm=23&gp=0.jpg
     * intro : 简介：又到了一年一度的科幻电影盛会！即将登上大屏幕的《大侦探皮卡丘》
     * clickNum : 12000
     * videoList : [{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"9.2","desc":"简介：又到了一年一度的科幻电影盛会","tips":"喜剧","vtype":1,"tag":1,"isPlay":true}]
     */

    public String busCode;
    public String busMsg;
    public String tid;
    public String title;
    public String img;
    public String intro;
    /**
     * clickNum is an int (sample 12000); values past 2147483647 fail to parse.
     */
    public int clickNum;
    /**
     * Null, not empty, when videoList is absent.
     */
    public List<DataBean> videoList;

    public static class DataBean {
        /**
         * vid : IV_214b5298d1f540
         * title : 测试视频
         * vpic : http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg
         * score : 9.2
         * desc : 简介：又到了一年一度的科幻电影盛会
         * tips : 喜剧
         * vtype : 1
         * tag : 1
         * isPlay : true
         */

        public String vid;
        public String title;
        public String vpic;
        public String score;
        public String desc;
        public String tips;
        public int vtype;
        public int tag;
        /**
         * isPlay is false when the key is missing, the same as an explicit false.
         */
        public boolean isPlay;
    }
}
