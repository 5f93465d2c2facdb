/*
 * Holds one selectable device entry: a drawable resource id for its picture, plus manufacturer and
 * model names, all changeable through setters; BluetoothAdapter reads the three getters to fill
 * each list row.
 */
package com.pelralix.invoicehash.activity.main;

public class BluetoothDeviceBean {
	/**
	 * Android drawable resource id, which BluetoothAdapter passes to Glide as the row thumbnail.
	 */
	private int drawableId;
	private String manufacturerName;
	private String modelName;
	
	public BluetoothDeviceBean(int drawableId, String manufacturerName, String modelName) {
		this.drawableId = drawableId;
		this.manufacturerName = manufacturerName;
		this.modelName = modelName;
	}
	
	public int getDrawableId() {
		return drawableId;
	}
	
	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
	
	public String getManufacturerName() {
		return manufacturerName;
	}
	
	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}
	
	public String getModelName() {
		return modelName;
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
