/*
 * Describes one sticker category: a drawable name prefix, an image count, a display name and a
 * background resource id. getImgsInts resolves the drawable ids named prefix0 to
 * prefix(arraySize-1) through the Context's resources on first use and keeps the array, while
 * setImgsInts can preset it so that no lookup happens.
 */
package com.calvitra.funnycamera.model;

import android.content.Context;

public class TiZiClassifyInfo {
	
	private String prefix = null;
	private Context context;
	private int arraySize = 0;
	
	private String name = null;
	private int bgResourceId = 0;
	private int[] ImgsInts = null;
	
	
	public TiZiClassifyInfo(Context context, String prefix, int arraySize) {
		super();
		this.context = context;
		this.prefix = prefix;
		this.arraySize = arraySize;
	}


	public String getPrefix() {
		return prefix;
	}


	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}


	public Context getContext() {
		return context;
	}

	
	public void setContext(Context context) {
		this.context = context;
	}
	
	
	public int getArraySize() {
		return arraySize;
	}

	
	public void setArraySize(int arraySize) {
		this.arraySize = arraySize;
	}

	
	public void setImgsInts(int[] imgsInts) {
		ImgsInts = imgsInts;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public int getBgResourceId() {
		return bgResourceId;
	}


	public void setBgResourceId(int bgResourceId) {
		this.bgResourceId = bgResourceId;
	}


	/**
	 * Built once, so changing prefix or arraySize afterwards does not rebuild it; for prefix "toy"
	 * and arraySize 3 it looks up toy0, toy1 and toy2, and getIdentifier puts 0 for any name that
	 * does not exist.
	 */
	public int[] getImgsInts(){
		if(ImgsInts == null){
			ImgsInts = new int[arraySize];
			for(int i=0;i<ImgsInts.length;i++){
				int id = context.getResources().getIdentifier(prefix+i, "drawable", context.getPackageName());  
				ImgsInts[i] = id;
			}
		}
		return ImgsInts;
	}
	
}
