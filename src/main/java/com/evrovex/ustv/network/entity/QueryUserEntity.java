/*
 * Holds a user lookup result whose isCare flag may come as a number or a boolean; the nested
 * CareAdapter, attached through @JsonAdapter, turns either form into a Java boolean.
 */
package com.evrovex.ustv.network.entity;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class QueryUserEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * isCare : 0-未关注，1-关注
     * mem : {"userId":"1","userImg":"http://www.baidu.com","userName":"我是大神","careNum":"7536","isCare":0}
     */

    public String busCode;
    public String busMsg;
    public DataBean mem;

    public static class DataBean {
        /**
         * userId : 1
         * userImg : http://www.baidu.com
         * userName : 我是大神
         * careNum : 7536
         * isCare : 0
         */

        public String userId;
        public String userImg;
        public String userName;
        /**
         * An int though the sample quotes "7536"; Gson's JsonReader.nextInt also accepts a string
         * token that parses as an int.
         */
        public int careNum;
        /**
         * Read from 0 or 1 as documented, and from false or true.
         */
        @JsonAdapter(CareAdapter.class)
        public boolean isCare;
    }

    static class CareAdapter extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Any non-zero number maps to true, so 0 gives false and both 1 and 2 give true; any
            // other token goes to nextBoolean, which throws for a string such as "1".
            return in.peek() == JsonToken.NUMBER ? in.nextInt() != 0 : in.nextBoolean();
        }
    }
}
