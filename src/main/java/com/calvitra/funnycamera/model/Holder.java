/*
 * Pairs a sticker's on-screen EditImageView with the ImageState that holds its bounds, so both can
 * be kept together in a single list entry.
 */
package com.calvitra.funnycamera.model;

import com.calvitra.funnycamera.view.EditImageView;

/**
 * 画面上的一张贴纸及其位置
 */
public class Holder {
    private EditImageView imgV;
    private ImageState state;

    public EditImageView getImgV() {
        return imgV;
    }

    public void setImgV(EditImageView imgV) {
        this.imgV = imgV;
    }

    public ImageState getState() {
        return state;
    }

    public void setState(ImageState state) {
        this.state = state;
    }
}
