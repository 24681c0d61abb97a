/*
 * Turns plist-style XML into lists of maps, one map per dict element. parseDicts walks the pull
 * events once and does all the work, returning each key's values as a list. parseXMLWithPull feeds
 * it a string and flattens the lists with firstValues. getFilters feeds it a compiled XML resource
 * and keeps the lists whole. The shared instance holds no parsing state, so it can be reused
 * across calls.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析plist形式的xml：&lt;array&gt;里每个&lt;dict&gt;是一项，&lt;key&gt;后面的&lt;string&gt;/&lt;integer&gt;是它的值，
 * 值为&lt;array&gt;时其中每个&lt;string&gt;依次加入该key的列表
 */
public class XmlUtil {
    private static XmlUtil xmlUtil;

    /**
     * Lazily creates the shared instance; the class lock is taken only while the field is still
     * null.
     */
    public static XmlUtil getXmlUtil() {
        if (xmlUtil == null) {
            synchronized (XmlUtil.class) {
                if (xmlUtil == null) {
                    xmlUtil = new XmlUtil();
                }
            }
        }
        return xmlUtil;
    }

    /**
     * 解析贴纸列表(Prefix, Count, NameSC, NameTC, NameEN)，每套贴纸一个map；解析出错时返回已解析的部分
     */
    public List<Map<String, String>> parseXMLWithPull(String xmlData) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlData));
            // setInput can throw before any parsing, which returns an empty list; errors during
            // parsing are absorbed inside parseDicts instead.
            return firstValues(parseDicts(parser));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return new ArrayList<Map<String, String>>();
        }
    }

    /**
     * 解析滤镜配置(Code, Count, FilterNames)，每组滤镜一个map
     */
    public List<Map<String, List<String>>> getFilters(int xmlRes, Context context) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            return parseDicts(parser);
        } finally {
            // Closing in finally releases the resource parser even when parseDicts ends with an
            // unchecked exception.
            parser.close();
        }
    }

    /**
     * 每个key只取第一个值
     */
    List<Map<String, String>> firstValues(List<Map<String, List<String>>> dicts) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, List<String>> dict : dicts) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : dict.entrySet()) {
                // get(0) cannot fail, because parseDicts only creates a key's list while adding a
                // value to it. Example: Count holding <integer>12</integer> becomes "12".
                map.put(entry.getKey(), entry.getValue().get(0));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * map is the dict being filled (null outside one) and key is the last key read. Any start tag
     * other than dict, key or array adds its trimmed text under the current key. key is not
     * cleared after a value, so every string inside an array joins the same list. A map is added
     * only at its closing dict tag, so a dict cut off by a parse error is dropped while earlier
     * ones are returned.
     */
    List<Map<String, List<String>>> parseDicts(XmlPullParser parser) {
        List<Map<String, List<String>>> list = new ArrayList<Map<String, List<String>>>();
        Map<String, List<String>> map = null;
        String key = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("dict")) {
                        map = new HashMap<String, List<String>>();
                        key = null;
                    } else if (tag.equals("key")) {
                        key = parser.nextText().trim();
                    } else if (map != null && key != null && !tag.equals("array")) {
                        List<String> values = map.get(key);
                        if (values == null) {
                            values = new ArrayList<String>();
                            map.put(key, values);
                        }
                        values.add(parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("dict") && map != null) {
                    list.add(map);
                    map = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
