package com.evrovex.hmsq.parser.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the player needs to open a resolved source: its addresses, one per definition, each as
 * "defini://&lt;url&gt;#&lt;label&gt;" (lowest first), the HTTP headers to send, and the player's
 * format and player options.
 */
public class Playinfo {
    public List<String> urls = new ArrayList<>();
    public HashMap<String, String> header = new HashMap<>();
    public HashMap<String, String> formats = new HashMap<>();
    public HashMap<String, String> players = new HashMap<>();
}
