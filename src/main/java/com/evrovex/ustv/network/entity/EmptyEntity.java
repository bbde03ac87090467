/*
 * Carries just the busCode and busMsg strings and nothing else.
 */
package com.evrovex.ustv.network.entity;

public class EmptyEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     */

    public String busCode;
    public String busMsg;
}
