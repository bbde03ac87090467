package com.evrovex.hmsq.parser.js;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries the request headers of a resolved source through a Bundle ("headermap").
 */
public class SerializableMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
