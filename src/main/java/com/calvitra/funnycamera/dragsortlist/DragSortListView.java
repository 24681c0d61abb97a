package com.calvitra.funnycamera.dragsortlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-sort list of com.mobeta.android.dslv under the name the app's layouts and screens use.
 * DropListener and RemoveListener are the inherited member types.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
