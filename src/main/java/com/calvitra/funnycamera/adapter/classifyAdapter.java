package com.calvitra.funnycamera.adapter;

/**
 * 分类adapter. PhotoCutActivity only declares a field of this type; nothing makes or calls it.
 */
public class classifyAdapter {
}
