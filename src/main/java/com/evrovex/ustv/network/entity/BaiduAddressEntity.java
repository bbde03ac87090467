/*
 * Holds a location lookup result: status, an address string and a content block with address
 * details and a point.
 */
package com.evrovex.ustv.network.entity;

public class BaiduAddressEntity {

    public String status;
    public String address;
    public DataBean content;

    /**
     * A non-static inner class, as are its two nested classes, so creating one in code needs an
     * enclosing instance.
     */
    public class DataBean {

        public AddressDetailBean address_detail;
        public PointBean point;

        public class PointBean {
            public String x;
            public String y;
        }

        public class AddressDetailBean {
            public String province;
            public String city;
            public String district;
            public String street;
            public String street_number;
            public int city_code;
        }
    }

}
