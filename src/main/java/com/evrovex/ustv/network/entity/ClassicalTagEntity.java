/*
 * Holds catalogues, each with a name, a type string and an ArrayList of title strings.
 */
package com.evrovex.ustv.network.entity;

import java.util.ArrayList;

public class ClassicalTagEntity {


    /**
     * busCode : 2004
     * busMsg : 操作成功
     * catalogues : [{"titles":["1scala","2sl","3圣诞夜","4火星","5ol.雷神3"],"name":"新片榜","type":"1"},{"titles":["1scala","2sl","3圣诞夜","4火星","5ol.雷神3"],"name":"新片榜","type":"2"},{"titles":["1scala","2sl","3圣诞夜","4火星","5ol.雷神3"],"name":"新片榜","type":"3"},{"titles":["1scala","2sl","3圣诞夜","4火星","5ol.雷神3"],"name":"新片榜","type":"4"},{"titles":["1scala","2sl","3圣诞夜","4火星","5ol.雷神3"],"name":"新片榜","type":"5"}]
     */

    public String busCode;
    public String busMsg;
    /**
     * Declared as ArrayList rather than List, so any value assigned must be an ArrayList.
     */
    public ArrayList<DataBean> catalogues;

    /**
     * A non-static inner class; a DataBean made in code needs an enclosing ClassicalTagEntity.
     */
    public class DataBean {

        /**
         * titles : ["1scala","2sl","3圣诞夜","4火星","5ol.雷神3"]
         * name : 新片榜
         * type : 1
         */

        public String name;
        public String type;
        public ArrayList<String> titles;
    }
}
