package com.norlevel.imgutils;

/**
 * A picked photo, kept as a local file.
 */
public class FileItem {

	private String fileLocalPath;

	public FileItem(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}
}
