/*
 * Holds a country, province and city as plain strings.
 */
package com.evrovex.ustv.network.entity;

public class LocationEntity {
    public String country;
    public String province;
    public String city;
}
