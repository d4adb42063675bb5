/*
 * Holds one catalog entry as read from JSON: its name, its code, its parent's code and its display
 * order, all kept as strings and only readable through getters.
 */
package com.obvizo.tingshumi.fantasy.model;

/**
 * One directory entry of the catalog. Gson fills the fields by name, so they must match the JSON
 * keys exactly.
 */
public class ContentItem
{
	private String Name;
	private String Code;
	private String PCode;
	private String DisplayOrder;

	public String getName()
	{
		return Name;
	}

	public String getCode()
	{
		return Code;
	}

	public String getPCode()
	{
		return PCode;
	}

	public String getDisplayOrder()
	{
		return DisplayOrder;
	}
}
