/*
 * Immutable record of one download task. Every field is set in the constructor and only read
 * afterwards, and toString lists every field for logging.
 */
package com.obvizo.tingshumi.fantasy.utils;

/**
 * One download task as Dao stores it: length is the last byte index, path the local target file.
 */
public class DownloadInfo
{
	private int id;
	private int currentLength;
	/**
	 * Because length is the last byte index, a 5000-byte file has length 4999, and its byte count
	 * is length + 1. The tests build tasks with whole.length - 1.
	 */
	private int length;
	private String name;
	private String url;
	private String path;
	/**
	 * The key Dao looks tasks up by. The tests build it from a book's id path followed by the
	 * episode id, for example 080101.
	 */
	private String keyid;

	public DownloadInfo(int id, int currentLength, int length, String name, String url, String path, String keyid)
	{
		this.id = id;
		this.currentLength = currentLength;
		this.length = length;
		this.name = name;
		this.url = url;
		this.path = path;
		this.keyid = keyid;
	}

	public int getId()
	{
		return id;
	}

	public int getCurrentLength()
	{
		return currentLength;
	}

	public int getLength()
	{
		return length;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public String getPath()
	{
		return path;
	}

	public String getKeyid()
	{
		return keyid;
	}

	@Override
	public String toString()
	{
		return "DownloadInfo [id=" + id + ", currentLength=" + currentLength + ", length=" + length
				+ ", name=" + name + ", url=" + url + ", path=" + path + ", keyid=" + keyid + "]";
	}
}
