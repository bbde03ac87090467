/*
 * Serializable record of one cached video. It holds a display title and its own title, two paths,
 * a selection flag, an attached DownloadItem, a picture, an integer type and several text fields.
 */
package com.evrovex.ustv.video.download;

import java.io.Serializable;

public class VideoCacheItem implements Serializable {
		
	public String showTitle;
	public String title;
	public String concatPath;
	public String storedPath;
	public boolean checked;
	public DownloadItem downloadItem;
	public String picture;
	public int type;
	public String actor;
	public String duration;
	public String lekuid;
	public String totalNum;
	/**
	 * size and totalNum are kept as strings, unlike the numeric size in DownloadItem, so nothing
	 * here parses or checks them.
	 */
	public String size;


	public VideoCacheItem(String showTitle, String title, String concatPath, String storedPath, boolean checked, 
			               DownloadItem downloadItem, String picture, 
			               int type, String actor, String duration,
			               String lekuid, String totalNum, String size) {
		this.showTitle = showTitle;
		this.title = title;
		this.concatPath = concatPath;
		this.storedPath = storedPath;
		this.checked = checked;
		this.downloadItem = downloadItem;
		this.picture = picture;
		this.type = type;
		this.actor = actor;
		this.duration = duration;
		this.lekuid = lekuid;
		this.totalNum = totalNum;
		this.size = size;
	}
	
}
