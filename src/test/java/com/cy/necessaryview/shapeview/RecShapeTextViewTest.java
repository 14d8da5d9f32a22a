/*
 * Inflates item_game_search_tag through SingleTextBinding and lays it out at 200 by 100 pixels. It
 * then draws the view into a bitmap with native graphics, so the test reads real pixel colours.
 */
package com.cy.necessaryview.shapeview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.binding.SingleTextBinding;

import com.melbezo.mobile.acclerater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A shape view from a layout draws the solid colour and corners its attributes give it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecShapeTextViewTest {

    @Test
    public void drawsItsSolidColourInsideRoundedCorners() {
        Context context = RuntimeEnvironment.getApplication();
        View tag = SingleTextBinding.bind(
                LayoutInflater.from(context).inflate(R.layout.item_game_search_tag, null)).getRoot();
        // EXACTLY specs force the view to 200×100 whatever the layout asks for, so it matches the
        // bitmap size.
        tag.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tag.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        tag.draw(new Canvas(bitmap));

        // The centre pixel (100, 50) lies inside the shape, so it must equal views_button exactly.
        assertEquals(context.getColor(R.color.views_button), bitmap.getPixel(100, 50));
        // (10, 1) is on the top edge but past the corner curve, so the fill already reaches it
        // there.
        assertEquals(context.getColor(R.color.views_button), bitmap.getPixel(10, 1));
        // The corner pixel (0, 0) lies outside the rounding. It keeps the bitmap's initial fully
        // transparent value.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }
}
