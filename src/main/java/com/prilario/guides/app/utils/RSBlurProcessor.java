/*
 * Blurs a bitmap in place with RenderScript's intrinsic Gaussian blur. The caller supplies the
 * RenderScript context. Each call builds one RGBA allocation, copies the pixels into it, and runs
 * the blur repeatedly with that allocation as both input and output. The result is then copied
 * back into the source bitmap, and both native objects are destroyed.
 */
package com.prilario.guides.app.utils;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

public class RSBlurProcessor {

    private RenderScript rs;

    /**
     * The radius is capped at 25.
     */
    private static final int MAX_RADIUS = 25;

    private static final boolean IS_BLUR_SUPPORTED;

    static{
        // Set to true here, so blur continues past its support check.
        IS_BLUR_SUPPORTED = true;
    }

    public RSBlurProcessor(RenderScript rs){
        this.rs = rs;
    }

    public Bitmap blur(Bitmap src, float radius, int iter) {
        if(!IS_BLUR_SUPPORTED){
            return null;
        }
        // Larger radii are clamped: 40 becomes 25, while 10 stays 10.
        radius = radius > MAX_RADIUS? MAX_RADIUS: radius;
        int width = src.getWidth();
        int height = src.getHeight();
        Type.Builder tmpBuilder = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);

        Type tmpType = tmpBuilder.setMipmaps(false).create();

        Allocation tmpAlloc = Allocation.createTyped(rs, tmpType);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setRadius(radius);
        tmpAlloc.copyFrom(src);
        scriptIntrinsicBlur.setInput(tmpAlloc);
        // One pass always runs before the loop, so iter=0 gives one pass and iter=2 gives three.
        scriptIntrinsicBlur.forEach(tmpAlloc);
        for (int i = 0; i < iter; i++) {
            scriptIntrinsicBlur.forEach(tmpAlloc);
        }
        // The blurred pixels overwrite src, so the returned bitmap is the caller's own object.
        tmpAlloc.copyTo(src);
        tmpAlloc.destroy();
        scriptIntrinsicBlur.destroy();
        return src;
    }
}
