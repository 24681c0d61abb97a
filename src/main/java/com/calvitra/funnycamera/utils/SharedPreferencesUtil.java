/*
 * Wraps one SharedPreferences file that stores string values, with a single Editor created in the
 * constructor and kept for the object's life. Each write method commits synchronously before it
 * returns. The one-argument constructor opens the file named by the name field in private mode.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences
 * 
 */
public class SharedPreferencesUtil {
	private String name = "funny 吃货";
	private int mode = Context.MODE_PRIVATE;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(name, mode);
		editor = sp.edit();
	}

	/**
	 * The parameters shadow the fields, so the name and mode fields keep their defaults here.
	 */
	public SharedPreferencesUtil(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
		editor = sp.edit();
	}

	/**
	 * Puts every entry first and commits once, so the whole map is written in one commit.
	 */
	public void add(Map<String, String> map) {
		Set<String> set = map.keySet();
		String key = "";
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			key = iter.next();
			editor.putString(key, map.get(key));
		}
		editor.commit();

	}

	public void add(String key, String valueString) {
		editor.putString(key, valueString);
		editor.commit();
	}

	public void deleteAll() throws Exception {
		editor.clear();
		editor.commit();
	}

	public void delete(String key) throws Exception {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * A missing key gives "" rather than null.
	 */
	public String get(String key) {
		String str = "";
		if (sp != null) {
			str = sp.getString(key, "");
		}
		return str;
	}

	/**
	 * Changes made through the returned editor are only saved when the caller commits or applies
	 * them.
	 */
	public SharedPreferences.Editor getEditor() {
		return editor;
	}
}
