/*
 * Holds a file name and an address, both set only through the constructor and never changed
 * afterwards.
 */
package com.welvivex.client.model;

/**
 * 要保存到本地的图片: the file name to save under and the image address
 */
public class Photo {

	private String filename;
	private String url;

	public Photo(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}
}
