/*
 * Holds a size-list result: one default size plus, per position, a list of named sizes with int
 * values. Every class here is Serializable, and the three nested beans can only be built through
 * their two-argument constructors.
 */
package com.evrovex.ustv.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field or constructor makes earlier serialized copies fail to read.
 */
public class AdSizeEntity implements Serializable {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * sizeList : [{"adsize":[{"name":"8K","size":276},{"name":"12K","size":724},{"name":"20K","size":42},{"name":"15K","size":6}],"position":"21"},{"adsize":[{"name":"5K","size":71},{"name":"6K","size":99},{"name":"9K","size":101},{"name":"3K","size":1},{"name":"14K","size":5}],"position":"26"}]
     * defaultSize : {"name":"5K","size":"5K"}
     */

    public String busCode;
    public String busMsg;
    /**
     * DefaultSizeBean.size is a String while AdsizeBean.size is an int, as in the sample's "5K"
     * against 276, so values cannot move between them without conversion.
     */
    public DefaultSizeBean defaultSize;
    public List<SizeListBean> sizeList;

    public static class DefaultSizeBean implements Serializable {
        /**
         * name : 5K
         * size : 5K
         */

        public String name;
        public String size;

        public DefaultSizeBean(String name, String size) {
            this.name = name;
            this.size = size;
        }
    }

    public static class SizeListBean implements Serializable {
        /**
         * adsize : [{"name":"8K","size":276},{"name":"12K","size":724},{"name":"20K","size":42},{"name":"15K","size":6}]
         * position : 21
         */

        public String position;
        public List<AdsizeBean> adsize;

        public SizeListBean(List<AdsizeBean> adsize, String position) {
            this.adsize = adsize;
            this.position = position;
        }

        public static class AdsizeBean implements Serializable {
            /**
             * name : 8K
             * size : 276
             */

            public String name;
            public int size;

            public AdsizeBean(String name, int size) {
                this.name = name;
                this.size = size;
            }
        }
    }
}
