package com.evrovex.ustv.network.entity;

public class AddressEntity {
    /**
     * ret : 1
     * start : -1
     * end : -1
     * country : 中国
     * isp : 鹏博士
     * type : 鹏博士
     * desc :
     */

    public int ret;
    /**
     * start and end may be negative; the sample sends -1 for both.
     */
    public int start;
    public int end;
    public String country;
    public String province;
    public String city;
    public String district;
    public String isp;
    public String type;
    public String desc;

}
