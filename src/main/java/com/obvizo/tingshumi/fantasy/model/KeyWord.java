/*
 * Holds one search keyword string, read and written through getKey and setKey.
 */
package com.obvizo.tingshumi.fantasy.model;

/**
 * 
 * 搜索关键词
 */
public class KeyWord {
	// 关键词
	String Key;

	// 获取关键字
	public String getKey() {
		return Key;
	}

	// 设置关键字
	public void setKey(String key) {
		Key = key;
	}
}
