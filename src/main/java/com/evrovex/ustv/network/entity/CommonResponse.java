/*
 * Holds only the reCode and reMsg pair, both as strings.
 */
package com.evrovex.ustv.network.entity;

public class CommonResponse {

    /**
     * reCode : 102002
     * reMsg : 操作成功
     */

    public String reCode;
    public String reMsg;
}
