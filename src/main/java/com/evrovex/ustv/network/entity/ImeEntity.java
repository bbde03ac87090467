/*
 * Holds status strings and one id, kept as a String.
 */
package com.evrovex.ustv.network.entity;

public class ImeEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * id : 12345
     */

    public String busCode;
    public String busMsg;
    public String id;
}
