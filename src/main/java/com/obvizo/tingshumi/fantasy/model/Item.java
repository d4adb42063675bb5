/*
 * Mutable holder for a single text string, read and written through its getter and setter.
 */
package com.obvizo.tingshumi.fantasy.model;

public class Item {
	private String itemText;

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getItemText() {
		return itemText;
	}

}
