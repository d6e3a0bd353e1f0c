package com.calleren.yunar;

/**
 * A saved route: origin and destination, with the row id the database gave it.
 */
public class CustomizeItem {
	private int id;
	private String orig;
	private String dest;

	public CustomizeItem(int id, String orig, String dest) {
		this.id = id;
		this.orig = orig;
		this.dest = dest;
	}

	public CustomizeItem(String orig, String dest) {
		this(0, orig, dest);
	}

	public int getId() {
		return id;
	}

	public String getOrig() {
		return orig;
	}

	public String getDest() {
		return dest;
	}
}
