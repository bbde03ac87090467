/*
 * Serializable holder that pairs an index and a title with a list of AlbumInfo entries; it only
 * stores the values passed to its constructor.
 */
package com.evrovex.ustv.video.download;

import com.evrovex.ustv.bean.AlbumInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ChangeOriginItem implements Serializable {
		
	public int availbleIndex;
	public String title;
	public ArrayList<AlbumInfo> albumInfoArrayList;
	
	public ChangeOriginItem(int availbleIndex, String title, ArrayList<AlbumInfo> albumInfoArrayList) {
		this.availbleIndex = availbleIndex;
		this.title = title;
		this.albumInfoArrayList = albumInfoArrayList;
	}
	
}
