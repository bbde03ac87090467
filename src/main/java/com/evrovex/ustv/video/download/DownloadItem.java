/*
 * Plain mutable record of one download's state: title, total size, cached amount, progress, path,
 * selection flag, speed, status code and picture.
 */
package com.evrovex.ustv.video.download;

public class DownloadItem {
		
	public String title;
	public long size;
	/**
	 * The constructor does not derive progress from cached and size, so callers keep all three
	 * consistent.
	 */
	public long cached;
	public int progress;
	public String concatPath;
	public boolean checked;
	public long speed;
	public int downloadStatus;
	public String picture;
	

	public DownloadItem(String title, long size, long cached, int progress,
			            String concatPath, boolean checked, long speed, int downloadStatus, String picture) {
		this.title = title;
		this.size = size;
		this.cached = cached;
		this.progress = progress;
		this.concatPath = concatPath;
		this.checked = checked;
		this.speed = speed;
		this.downloadStatus = downloadStatus;
		this.picture = picture;
	}
	
}
