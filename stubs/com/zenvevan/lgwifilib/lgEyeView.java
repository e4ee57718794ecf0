/*
 * Stand-in for the camera board SDK's video view (part of the device SDK that can't be had
 * here): it shows the last bitmap or the last YUV frame's luminance, stretched over the view.
 */
package com.zenvevan.lgwifilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class lgEyeView extends View {
    public boolean EnableTouches = true;
    private boolean aspectFit;
    private int modle;
    private Bitmap picture;

    public lgEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEyeAspectFit(boolean fit) {
        aspectFit = fit;
    }

    public void setEyeModle(int modle) {
        this.modle = modle;
    }

    public void DrawBitmap(Bitmap bitmap) {
        picture = bitmap;
        postInvalidate();
    }

    public void DrawYUV(byte[] data, int width, int height) {
        DrawBitmap(LogicWiFi.grey(data, width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
