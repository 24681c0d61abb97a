package com.calvitra.funnycamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.widget.ImageView;

/**
 * 贴纸视图。The sticker is drawn through its image matrix on a view the size of the frame, so the
 * four corner points that PhotoCutActivity keeps are in this view's coordinates. When selected the
 * view draws the outline through the corners and marks the handles PhotoCutActivity hit-tests:
 * delete at leftTop (red, a cross), scale and rotate at rightBottom (blue, a ring) and mirror at
 * leftBottom (green, two axes).
 */
public class EditImageView extends ImageView {
    public PointF leftTop = new PointF();
    public PointF rightTop = new PointF();
    public PointF leftBottom = new PointF();
    public PointF rightBottom = new PointF();

    private boolean isSelect = false;
    // 当前显示的贴纸图片
    private Bitmap bitmapSelf;
    private final float radius;
    private final Path framePath = new Path();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditImageView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmapSelf = bitmap;
        float density = context.getResources().getDisplayMetrics().density;
        // The hit squares reach 60 px from each corner, so a handle is never drawn larger.
        radius = Math.min(60f, 14 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(4 * density);
        shadowPaint.setColor(0x80000000);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
        invalidate();
    }

    public Bitmap getBitmapSelf() {
        return bitmapSelf;
    }

    /**
     * Keeps the shown bitmap, so a mirrored sticker is mirrored again from what it shows now.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmapSelf = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSelect) {
            return;
        }
        framePath.reset();
        framePath.moveTo(leftTop.x, leftTop.y);
        framePath.lineTo(rightTop.x, rightTop.y);
        framePath.lineTo(rightBottom.x, rightBottom.y);
        framePath.lineTo(leftBottom.x, leftBottom.y);
        framePath.close();
        canvas.drawPath(framePath, shadowPaint);
        canvas.drawPath(framePath, linePaint);

        float half = radius / 2;
        // 删除
        handlePaint.setColor(0xFFE53935);
        canvas.drawCircle(leftTop.x, leftTop.y, radius, handlePaint);
        canvas.drawLine(leftTop.x - half, leftTop.y - half, leftTop.x + half, leftTop.y + half, linePaint);
        canvas.drawLine(leftTop.x - half, leftTop.y + half, leftTop.x + half, leftTop.y - half, linePaint);
        // 缩放旋转
        handlePaint.setColor(0xFF1E88E5);
        canvas.drawCircle(rightBottom.x, rightBottom.y, radius, handlePaint);
        canvas.drawCircle(rightBottom.x, rightBottom.y, half, linePaint);
        // 镜像
        handlePaint.setColor(0xFF43A047);
        canvas.drawCircle(leftBottom.x, leftBottom.y, radius, handlePaint);
        canvas.drawLine(leftBottom.x, leftBottom.y - half, leftBottom.x, leftBottom.y + half, linePaint);
        canvas.drawLine(leftBottom.x - half, leftBottom.y, leftBottom.x + half, leftBottom.y, linePaint);
    }
}
