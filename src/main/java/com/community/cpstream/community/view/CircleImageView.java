/*
 * Draws an ImageView's picture as a center-cropped circle inside the padded content area,
 * replacing the normal ImageView drawing. onDraw fills a circle with a paint whose BitmapShader is
 * scaled and shifted by a matrix. The shader is rebuilt only when the image source or the content
 * size changes, with shaderSource, shaderWidth and shaderHeight as the cache key.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按中心裁剪后画在内切圆里
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** 当前着色器所用的图片来源，来源或尺寸变了才重建着色器 */
    private Object shaderSource;
    private int shaderWidth;
    private int shaderHeight;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without an image or while the content area has no room.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // setImageBitmap 可能复用同一个 BitmapDrawable，所以按其中的 Bitmap 判断是否换了图
        Object source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : drawable;
        if (source == null) {
            return;
        }
        if (source != shaderSource || width != shaderWidth || height != shaderHeight) {
            // Non-bitmap drawables are rendered into a new bitmap first and cached by the drawable
            // object itself.
            Bitmap bitmap = source instanceof Bitmap ? (Bitmap) source : toBitmap(drawable, width, height);
            shaderSource = source;
            shaderWidth = width;
            shaderHeight = height;
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The larger ratio covers the whole area and crops the overflow. Example: for a 200 by
            // 200 content area and a 400 by 300 bitmap, scale is max(0.5, 0.667) = 0.667, giving
            // 267 by 200, shifted left by about 33 px plus padding so the centers line up.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                    getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, paint);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        // Drawables without a size report -1 and take the content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return result;
    }
}
