package com.norlevel.imgutils;

import java.util.ArrayList;
import java.util.List;

/**
 * The one list of picked photos, shared by the screen that picks them and the one that sends them.
 */
public class BitmapDataListInstanceUtils {

	private static final BitmapDataListInstanceUtils instance = new BitmapDataListInstanceUtils();

	private final List<FileItem> listRef = new ArrayList<FileItem>();

	public static BitmapDataListInstanceUtils getRefInstance() {
		return instance;
	}

	public void clear() {
		listRef.clear();
	}

	public List<FileItem> getListRef() {
		return listRef;
	}
}
