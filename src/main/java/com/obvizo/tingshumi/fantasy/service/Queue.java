/*
 * Mutable bean for one queued download as the queue screen shows it. It holds the download's name,
 * flag, byte counts and key id, plus a cancel mark. The id has no setter in this class.
 */
package com.obvizo.tingshumi.fantasy.service;

/**
 * One row of the download queue screen; DownService also keeps these to cancel notifications.
 */
public class Queue
{
	private int id;
	private String name;
	private String flag;
	/**
	 * The queue screen's percentage comes from currentLength over length. The tests expect 0% when
	 * length is 0, and 75% for 30000000 of 40000000.
	 */
	private int currentLength;
	private int length;
	private String keyid;
	private boolean cancel;

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFlag()
	{
		return flag;
	}

	public void setFlag(String flag)
	{
		this.flag = flag;
	}

	public int getCurrentLength()
	{
		return currentLength;
	}

	public void setCurrentLength(int currentLength)
	{
		this.currentLength = currentLength;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public String getKeyid()
	{
		return keyid;
	}

	public void setKeyid(String keyid)
	{
		this.keyid = keyid;
	}

	public boolean isCancel()
	{
		return cancel;
	}

	public void setCancel(boolean cancel)
	{
		this.cancel = cancel;
	}
}
