package com.dralevia.battlecards.ui.misc;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Nine-patch laid out at the full size it is given, but drawn only inside a mask that starts at the
 * bottom-left corner and covers maskScaleX of the width and maskScaleY of the height, so a bar
 * fills without squashing its rounded ends.
 */
public class ClippedNinePatchDrawable extends NinePatchDrawable {

    private TextureAtlas.AtlasRegion region;
    private float maskScaleX = 1f;
    private float maskScaleY = 1f;

    /**
     * Grid lines of the patch, reused on every draw. Index 0 and 3 are the outer edges, and 1 and
     * 2 are the split lines.
     */
    private final float[] xs = new float[4];
    private final float[] ys = new float[4];
    private final float[] us = new float[4];
    private final float[] vs = new float[4];

    public ClippedNinePatchDrawable (TextureAtlas.AtlasRegion ninePatchRegion) {
        setRegion(ninePatchRegion);
    }

    /**
     * The region must be a nine-patch, i.e. carry "split" values.
     */
    public void setRegion (TextureAtlas.AtlasRegion ninePatchRegion) {
        region = ninePatchRegion;
        int[] splits = ninePatchRegion.findValue("split");
        NinePatch patch = new NinePatch(ninePatchRegion, splits[0], splits[1], splits[2], splits[3]);
        int[] pads = ninePatchRegion.findValue("pad");
        // Padding is optional. Without a "pad" value the patch keeps its default padding.
        if (pads != null) patch.setPadding(pads[0], pads[1], pads[2], pads[3]);
        setPatch(patch);
    }

    public void setMaskScale (float x, float y) {
        maskScaleX = x;
        maskScaleY = y;
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        // Corner sizes are used in texture pixels, so corners keep their size whatever size the
        // drawable has.
        NinePatch patch = getPatch();
        Texture texture = region.getTexture();
        // Mask edges. For example, x 10, width 200 and maskScaleX 0.5 clip at 110.
        float right = x + width * maskScaleX;
        float top = y + height * maskScaleY;

        xs[0] = x;
        xs[1] = x + patch.getLeftWidth();
        xs[2] = x + width - patch.getRightWidth();
        xs[3] = x + width;
        ys[0] = y;
        ys[1] = y + patch.getBottomHeight();
        ys[2] = y + height - patch.getTopHeight();
        ys[3] = y + height;
        // Texture coordinates of the same grid lines; v runs from the bottom (v2) to the top (v).
        us[0] = region.getU();
        us[1] = us[0] + patch.getLeftWidth() / texture.getWidth();
        us[3] = region.getU2();
        us[2] = us[3] - patch.getRightWidth() / texture.getWidth();
        vs[0] = region.getV2();
        vs[1] = vs[0] - patch.getBottomHeight() / texture.getHeight();
        vs[3] = region.getV();
        vs[2] = vs[3] + patch.getTopHeight() / texture.getHeight();

        // Each of the nine cells is cut at the mask edge, and its texture coordinates with it.
        for (int i = 0; i < 3; i++) {
            float cellRight = Math.min(xs[i + 1], right);
            // Skips cells wholly past the mask, and also cells of zero width, so the division
            // below never divides by zero.
            if (cellRight <= xs[i]) continue;
            // The texture coordinate is cut in the same proportion. For example, a cell from 0 to
            // 40 with u from 0.1 to 0.2, masked at 10, gets u2 = 0.125.
            float u2 = us[i] + (us[i + 1] - us[i]) * (cellRight - xs[i]) / (xs[i + 1] - xs[i]);
            for (int j = 0; j < 3; j++) {
                float cellTop = Math.min(ys[j + 1], top);
                if (cellTop <= ys[j]) continue;
                float v2 = vs[j] + (vs[j + 1] - vs[j]) * (cellTop - ys[j]) / (ys[j + 1] - ys[j]);
                // u, v map to the cell's bottom-left and u2, v2 to its cut top-right corner.
                batch.draw(texture, xs[i], ys[j], cellRight - xs[i], cellTop - ys[j], us[i], vs[j], u2, v2);
            }
        }
    }
}
