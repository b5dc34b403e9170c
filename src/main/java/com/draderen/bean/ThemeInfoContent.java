/*
 * Serializable record for one content entry of a topic, holding an integer type and order, a
 * string value, and product fields: a price kept as a string, a flag for whether the price is a
 * range, and two item ids. It is plain getters and setters with no checks, so nothing here sorts
 * entries by order or validates the type.
 */
package com.draderen.bean;

import java.io.Serializable;

public class ThemeInfoContent   implements Serializable {
	
	/**
	 * Stored as a raw int with no check against any set of allowed values.
	 */
	private int type;  //内容类型
	private int order;
	private String value; //内容
	private boolean  hasPriceRange ; //是否有区间价格
	private String price; //商品价格
	private String platformItemId; //宝贝ID
	private String outerItemId; //外部ID
	public int getType() {
		return type;
	}
	public int getOrder() {
		return order;
	}
	public String getValue() {
		return value;
	}
	public boolean isHasPriceRange() {
		return hasPriceRange;
	}
	public String getPrice() {
		return price;
	}
	public String getPlatformItemId() {
		return platformItemId;
	}
	public String getOuterItemId() {
		return outerItemId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setHasPriceRange(boolean hasPriceRange) {
		this.hasPriceRange = hasPriceRange;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPlatformItemId(String platformItemId) {
		this.platformItemId = platformItemId;
	}
	public void setOuterItemId(String outerItemId) {
		this.outerItemId = outerItemId;
	}
	
	
}
