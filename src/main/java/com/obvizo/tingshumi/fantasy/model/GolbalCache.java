package com.obvizo.tingshumi.fantasy.model;

/**
 * 
 * 基本缓存类
 */
public class GolbalCache {
	/**
	 * 当前播放的音频
	 */
	private String currentFilename = "暂缺";

}
