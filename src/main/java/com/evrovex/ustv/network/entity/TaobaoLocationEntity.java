package com.evrovex.ustv.network.entity;

/**
 * Reply of hjq/ip/getmyip: the caller's IP and its area. Fields are null when absent.
 */
public class TaobaoLocationEntity {
    public String ip;
    public String country;
    public String province;
    public String city;
}
