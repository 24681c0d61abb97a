/*
 * Groups a set of filters as three lists: display names, GPUImage filter objects and thumbnail
 * paths. The setters store the lists the caller passes in. A consumer that reads them by position,
 * as the filter list adapter does with paths and names, needs the lists to be of equal length.
 */
package com.calvitra.funnycamera.model;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 一组滤镜：名称、滤镜和缩略图路径
 */
public class FilterBean {
    private List<String> names;
    private List<GPUImageFilter> filters;
    private List<String> filtersPaths;

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    public List<String> getFiltersPaths() {
        return filtersPaths;
    }

    public void setFiltersPaths(List<String> filtersPaths) {
        this.filtersPaths = filtersPaths;
    }
}
