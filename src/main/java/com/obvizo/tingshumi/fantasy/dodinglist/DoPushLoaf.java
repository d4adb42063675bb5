/*
 * Plain data holder for one promoted item. It is serializable so it can travel in an Intent; its
 * fields are read through getters, and only type can change after parsing.
 */
package com.obvizo.tingshumi.fantasy.dodinglist;

import java.io.Serializable;

/**
 * One entry of the promotion feed. Gson fills the fields by name; it travels to PushLoadService
 * as the "push_what" extra.
 */
public class DoPushLoaf implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String code;
	private String type;
	private String cover;
	private String name;
	private String downUrl;

	public String getCode()
	{
		return code;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getCover()
	{
		return cover;
	}

	public String getName()
	{
		return name;
	}

	public String getDownUrl()
	{
		return downUrl;
	}
}
