/*
 * Holds a video detail result: status strings plus one detail block with flags, text fields, a
 * total score and a list of typed scores, every score kept as a String.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class BriefIntroEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * videoDetail : {"isFav":true,"vid":"IV_214b5298d1f540","title":"【预告片】王丽坤谢霆锋《大侦探皮卡丘》预告",
     * "vpic":"http://pic.le.com/group1/M00/3E/CD/qyJxWFXtT4OCfDznAAAAAAAAAAA769.jpg","totalScore":"9.2",
     * "scoreList":[{"type":"资源","score":"9.2"},{"type":"画质","score":"9.6"},{"type":"服务","score":"9.6"}],
     * "intro":"简介：又到了一年一度的科幻电影盛会！即将登上大屏幕的《大侦探皮卡丘》，将皮卡丘变成了为人类社会服务的一员——作为侦探助手的皮卡丘，旨在探索人类很难进入的领域。一起调查更难上青天！一起从孤独寂寞冷开始啦。快去看看疯狂的弟弟到底是怎么回事吧~","alterName":null,"genre":"喜剧","tips":"预告片\t","release":"1280×720\t","seasonNo":"预告片"}
     */

    public String busCode;
    public String busMsg;
    public DataBean videoDetail;

    public static class DataBean {
        /**
         * isFav : true
         * vid : IV_214b5298d1f540
         * title : 【预告片】王丽坤谢霆锋《大侦探皮卡丘》预告
         * vpic : http://pic.le.com/group1/M00/3E/CD/qyJxWFXtT4OCfDznAAAAAAAAAAA769.jpg
         * totalScore : 9.2
         * scoreList : [{"type":"资源","score":"9.2"},{"type":"画质","score":"9.6"},{"type":"服务","score":"9.6"}]
         * intro : 简介：又到了一年一度的科幻电影盛会！即将登上大屏幕的《大侦探皮卡丘》，将皮卡丘变成了为人类社会服务的一员——作为侦探助手的皮卡丘，旨在探索人类很难进入的领域。一起调查更难上青天！一起从孤独寂寞冷开始啦。快去看看疯狂的弟弟到底是怎么回事吧~
         * alterName : null
         * genre : 喜剧
         * tips : 预告片
         * release : 1280×720
         * seasonNo : 预告片
         */

        public boolean isFav;
        /**
         * isScore has no key in the sample above; while unset it keeps the boolean default false.
         */
        public boolean isScore;
        public String vid;
        public String title;
        public String vpic;
        /**
         * totalScore and ScoreData.score are Strings such as "9.2", so any numeric comparison
         * needs a parse first.
         */
        public String totalScore;
        public String intro;
        public String genre;
        public String tips;
        public String release;
        public String seasonNo;

        /**
         * The sample's alterName key has no field on this class to hold it.
         */
        public List<ScoreData> scoreList;

        public static class ScoreData {

            public String score;
            public String type;
        }
    }
}
