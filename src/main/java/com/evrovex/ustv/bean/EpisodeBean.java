/*
 * Holds an episode's eid and seg values with an isSelect flag that callers can change.
 */
package com.evrovex.ustv.bean;

public class EpisodeBean {
    public String eid;
    public String seg;
    public boolean isSelect;

    public EpisodeBean(String eid, String seg, boolean isSelect) {
        this.eid = eid;
        this.seg = seg;
        this.isSelect = isSelect;
    }
}
