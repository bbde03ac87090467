/*
 * Serializable group that gathers VideoCacheItem entries under one showTitle, with its own
 * picture, type, count, size and selection flag.
 */
package com.evrovex.ustv.video.download;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoCacheShowedItem implements Serializable {
	
	public String showTitle; // 显示内容
	public ArrayList<VideoCacheItem> cachedItemList = new ArrayList<VideoCacheItem>();
	public boolean checked;
	public String picture;
	public int type;
	public String totalNum;
	public String size;
	

	public VideoCacheShowedItem(String showTitle, ArrayList<VideoCacheItem> cachedItemList,
			                    boolean checked, String picture, int type, String totalNum, String size) {
		this.showTitle = showTitle;
		// This replaces the default empty list with the caller's list, so passing null leaves
		// cachedItemList null.
		this.cachedItemList = cachedItemList;
		this.checked = checked;
		this.picture = picture;
		this.type = type;
		this.totalNum = totalNum;
		this.size = size;
	}
	
}
