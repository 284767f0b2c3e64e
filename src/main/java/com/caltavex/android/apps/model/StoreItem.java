/*
 * Serializable store entry filled through setters: its own id, the item type it sells, a credit
 * price, display text, family, culture code and display order. Every field starts at the Java
 * default, 0 or null, until set, and no setter checks its value.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;

/**
 * A puzzle type on sale in the store: one family and level for a price in credits.
 */
public class StoreItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The entry's own id, separate from itemTypeId.
	 */
	private int id;
	private int itemTypeId;
	private int creditPrice;
	private String displayValue;
	private String itemFamily;
	private String cultureCode;
	private int displayOrder;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemTypeId() {
		return itemTypeId;
	}

	public void setItemTypeId(int itemTypeId) {
		this.itemTypeId = itemTypeId;
	}

	public int getCreditPrice() {
		return creditPrice;
	}

	public void setCreditPrice(int creditPrice) {
		this.creditPrice = creditPrice;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getItemFamily() {
		return itemFamily;
	}

	public void setItemFamily(String itemFamily) {
		this.itemFamily = itemFamily;
	}

	public String getCultureCode() {
		return cultureCode;
	}

	public void setCultureCode(String cultureCode) {
		this.cultureCode = cultureCode;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
