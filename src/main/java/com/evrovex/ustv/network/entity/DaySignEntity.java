/*
 * Holds one daySign block with a click target, image, vid and two int fields, clickType and close;
 * both classes are Serializable.
 */
package com.evrovex.ustv.network.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the computed one and
 * older serialized copies stop reading.
 */
public class DaySignEntity implements Serializable {

    /**
     * daySign : {"clickUrl":"http://www.baidu.com","img":"http://pic.le.com/group1/M00/3E/BC/qyJxWFXMcP2EUIgHAAAAAAAAAAA103.jpg","vid":"IV_214b5298d1f540","clickType":1,"close":1}
     * busCode : 2004
     * busMsg : 操作成功
     */

    public DaySignBean daySign;
    public String busCode;
    public String busMsg;

    public static class DaySignBean implements Serializable {
        /**
         * clickUrl : http://www.baidu.com
         * img : http://pic.le.com/group1/M00/3E/BC/qyJxWFXMcP2EUIgHAAAAAAAAAAA103.jpg
         * vid : IV_214b5298d1f540
         * clickType : 1
         * close : 1
         */

        public String clickUrl;
        public String img;
        public String vid;
        public int clickType;
        public int close;
    }
}
