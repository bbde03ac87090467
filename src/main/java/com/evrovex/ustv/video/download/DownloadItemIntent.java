/*
 * Serializable copy of a download's state, so it can go wherever a Serializable is required. It
 * has the same progress fields as DownloadItem, minus the checked flag and plus an integer type.
 */
package com.evrovex.ustv.video.download;

import java.io.Serializable;

public class DownloadItemIntent implements Serializable {
		
	public String title;
	public long size;
	public long cached;
	public int progress;
	public String concatPath;
	public long speed;
	public int downloadStatus;
	public String picture;
	public int type;
	

	public DownloadItemIntent(String title, long size, long cached, int progress,
			            String concatPath, long speed, int downloadStatus, String picture, int type) {
		this.title = title;
		this.size = size;
		this.cached = cached;
		this.progress = progress;
		this.concatPath = concatPath;
		this.speed = speed;
		this.downloadStatus = downloadStatus;
		this.picture = picture;
		this.type = type;
	}
	
}
