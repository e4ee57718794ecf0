/*
 * Plain mutable record of a video's paths, size, name, start and end times and an int flag.
 */
package com.renberio.symasdcard;

public class SdVideoInfo {
	public String path;
	public String preview_path;
	public long size;
	public String name;
	public String start_time;
	public String end_time;
	public int flag;
}
