/*
 * Serializable bean that describes one entry: its name, several address strings, position data
 * (path, parentName, id, idPath, code, parentCode, position, count, state), a flag, and display
 * details. Most fields are plain get/set pairs with no checks. The display fields type, isOver,
 * favourites, broadcaster, briefIntroduction and updateTime start with placeholder text. Their
 * setters ignore null or empty input, so a caller that passes missing data keeps the placeholder
 * instead of clearing it. flag starts as an empty string, and every other String field starts as
 * null.
 */
package com.obvizo.tingshumi.fantasy.model;

import java.io.Serializable;

/**
 * 
 * 有声书信息类
 * 
 */
public class Node implements Serializable {

	/**
	 * Fixed stream version id. Changing it makes Node objects serialized under the old id fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -7060210544600462381L;
	/**
	 * 此条目标记（文字、点播、播放历史、下载历史）
	 */
	private String flag = "";
	/**
	 * 构造函数
	 */
	public Node() {
	}

	/**
	 * 有声书名称
	 */
	private String name;

	/**
	 * 有声书路径
	 */
	private String URL;

	/**
	 * 下载的有声书路径
	 */
	private String DownURL;

	/**
	 * 此条目标记（文件夹或文件）
	 */
	private int state = 0;

	/**
	 * 有声书路径
	 */
	private String path;

	/**
	 * 父有声书名
	 */
	private String parentName;

	/**
	 * 有声书位置
	 */
	private int position;

	/**
	 * 有声书数量
	 */
	private int count;

	/**
	 * 有声书ID
	 */
	private int id;

	/**
	 * ID的路径
	 */
	private String idPath;

	/**
	 * 有声书Code
	 */
	private String code;

	/**
	 * 有声书Code的路径
	 */
	private String parentCode;
	
	/**
	 * 有声书类型
	 */
	private String type = "其他";
	
	/**
	 * 是否完结
	 */
	private String isOver = "待定";

	/**
	 * 收藏量
	 */
	private String favourites = "数据暂缺";
	
	/**
	 * 在线图片
	 */
	private String picURL;
	
	/**
	 * 主播
	 */
	private String broadcaster = "佚名";
	
	/**
	 * 简介
	 */
	private String briefIntroduction = "内容暂缺";
	
	/**
	 * 更新时间
	 */
	private String updateTime = "数据暂缺";

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getURL() {
		return URL;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setParentName(String parent) {
		this.parentName = parent;
	}

	public String getParentName() {
		return parentName;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setIdPath(String idPath) {
		this.idPath = idPath;
	}

	public String getIdPath() {
		return idPath;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setDownURL(String downURL) {
		this.DownURL = downURL;
	}

	public String getDownURL() {
		return DownURL;
	}
	/**
	 * 获取有声书类型
	 * @return
	 */
	public String getType() {
		return type;
	}
	/**
	 * 设置有声书类型
	 * @param type
	 */
	public void setType(String type) {
		// Null or "" leaves the current value, which starts as "其他", so this setter cannot clear
		// the type.
		if (type != null && !type.equals("")) {
			this.type = type;
		}
	}
	/**
	 * 设置是否完结
	 * @param isOver
	 */
	public void setIsOver(String isOver) {
		// Same guard as setType: null or "" keeps the current value, which starts as "待定".
		if (isOver != null && !isOver.equals("")) {
			this.isOver = isOver;
		}
	}
	/**
	 * 获取是否完结
	 * @return
	 */
	public String getIsOver() {
		return isOver;
	}

	/**
	 * 设置收藏量
	 * @param favourites
	 */
	public void setFavourites(String favourites) {
		// Null or "" keeps the current value, which starts as "数据暂缺".
		if (favourites != null && !favourites.equals("")) {
			this.favourites = favourites;
		}
	}
	
	/**
	 * 获取收藏量
	 * @return
	 */
	public String getFavourites() {
		return this.favourites;
	}

	/**
	 * 设置图片路径
	 * @param picURL
	 */
	public void setPicURL(String picURL) {
		// Unlike the display setters around it, this one has no guard, so null or "" replaces the
		// stored picURL.
		this.picURL = picURL;
	}
	
	/**
	 * 获取图片路径
	 * @return
	 */
	public String getPicURL() {
		return this.picURL ;
	}

	/**
	 * 设置主播
	 * @param broadcaster
	 */
	public void setBroadcaster(String broadcaster) {
		// The value is trimmed before the empty check, so input of only spaces such as "  "
		// becomes "" and the default "佚名" is kept.
		if (broadcaster != null) {
			broadcaster = broadcaster.trim();
		}
		if (broadcaster != null && !broadcaster.equals("")) {
			this.broadcaster = broadcaster;
		}
	}

	/**
	 * 获取主播
	 * @return
	 */
	public String getBroadcaster() {
		return this.broadcaster;
	}

	/**
	 * 设置简介
	 * @param briefIntroduction
	 */
	public void setBriefIntroduction(String briefIntroduction) {
		if (briefIntroduction != null && !briefIntroduction.equals("")) {
			this.briefIntroduction = briefIntroduction;
		}
	}
	
	/**
	 * 获取简介
	 * @return
	 */
	public String getBriefIntroduction() {
		return this.briefIntroduction;
	}
	
	/**
	 * 设置最后更新时间
	 * @param updateTime
	 */
	public void setUpdateTime(String updateTime) {
		// The check runs before trimming, so input of only spaces passes and is stored as "" after
		// trim. A value like " 10:00 " is stored as "10:00".
		if(updateTime != null && !updateTime.equals("")) {
			this.updateTime = updateTime.trim(); 
		}
	}
	
	/**
	 * 获取最后更新时间
	 * @return
	 */
	public String getUpdateTime() {
		return this.updateTime;
	}
}
