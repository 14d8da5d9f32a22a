/*
 * Blur engine that does no pixel work itself. blur records the captured bitmap into a RenderNode
 * and attaches a blur RenderEffect, and render draws that node on hardware canvases, where the
 * effect is applied. Software canvases get a RenderScriptBlur fallback, built on first use from
 * the Context that PreDrawBlurController sets.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;

import androidx.annotation.NonNull;

public class RenderEffectBlur implements BlurAlgorithm {

    /**
     * One node serves every frame: blur re-records it and render draws it.
     */
    private final RenderNode renderNode = new RenderNode("BlurViewNode");
    private Context context;

    public BlurAlgorithm fallbackAlgorithm;
    /**
     * Kept from the last blur call so the software fallback uses the same radius.
     */
    private float blurRadius = 1f;
    /**
     * Both start at 0, so the first blur call always sets the node's bounds.
     */
    private int lastWidth;
    private int lastHeight;

    @Override
    public float scaleFactor() {
        return 6f;
    }

    @NonNull
    @Override
    public Bitmap.Config bitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean canModifyBitmap() {
        // blur always hands back the bitmap it was given, so PreDrawBlurController never needs to rebind its canvas.
        return true;
    }

    @Override
    public void render(@NonNull Canvas canvas, @NonNull Bitmap bitmap) {
        // Hardware canvases draw the recorded node with its blur effect. Software canvases use a
        // fallback engine, created on first need with the Context from setContext.
        if (canvas.isHardwareAccelerated()) {
            // The node's bounds equal the bitmap's size. PreDrawBlurController has already scaled
            // the canvas up, so the node fills the view.
            canvas.drawRenderNode(renderNode);
        } else {
            if (fallbackAlgorithm == null) {
                fallbackAlgorithm = new RenderScriptBlur(context);
            }
            fallbackAlgorithm.blur(bitmap, blurRadius);
            fallbackAlgorithm.render(canvas, bitmap);
        }
    }

    @Override
    public Bitmap blur(@NonNull Bitmap bitmap, float blurRadius) {
        this.blurRadius = blurRadius;
        // The node is repositioned only when the bitmap size changes.
        if (bitmap.getHeight() != lastHeight || bitmap.getWidth() != lastWidth) {
            lastHeight = bitmap.getHeight();
            lastWidth = bitmap.getWidth();
            renderNode.setPosition(0, 0, lastWidth, lastHeight);
        }
        RecordingCanvas canvas = renderNode.beginRecording();
        // Re-recorded on every call, so the node always holds the latest capture.
        canvas.drawBitmap(bitmap, 0, 0, null);
        renderNode.endRecording();

        // MIRROR samples reflected pixels past the edges, so the borders do not fade to
        // transparent.
        RenderEffect blurEffect = RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.MIRROR);
        renderNode.setRenderEffect(blurEffect);

        // The bitmap is returned untouched, because the blur is applied only when the node is
        // drawn.
        return bitmap;
    }

    @Override
    public void destroy() {
        // Drops the recorded drawing, so the node no longer holds the last captured bitmap.
        renderNode.discardDisplayList();
        if (fallbackAlgorithm != null) {
            fallbackAlgorithm.destroy();
        }
    }

    void setContext(@NonNull Context context) {
        this.context = context;
    }
}
