/*
 * Tiles one texture region across the actor's area, scaled by the actor's scale, and can draw it
 * through a vignette shader. Sizing to fill the stage happens only through validate, which runs
 * when the actor joins a stage or the fill flag changes, so a later stage resize is not followed.
 */
package com.dralevia.battlecards.ui.misc;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dralevia.battlecards.BattleCards;

public class RepeatableBackground extends Actor {

    private TextureRegion region;

    private boolean fillParent = false;

    private boolean vignette = false;

    private ShaderProgram vignetteShader;
    public RepeatableBackground(TextureRegion textureRegion) {
        this.region = textureRegion;

        vignetteShader = BattleCards.API().Resources().getShaderProgram("vignette");
    }

    protected void setStage (Stage stage) {
        super.setStage(stage);
        // The stage is only known here, so fill sizing postponed by an earlier setFillParent call
        // is applied now.
        validate();
    }

    public void draw (Batch batch, float parentAlpha) {
        batch.setColor(getColor());

        float width = region.getRegionWidth() * getScaleX();
        float height = region.getRegionHeight() * getScaleY();
        // Columns round up so the area is covered, e.g. width 500 with 64-pixel tiles at scale 1
        // gives ceil(7.81) = 8, and the last tile overhangs.
        int widthReps = (int) Math.ceil(getWidth() / width);

        ShaderProgram oldShader = null;
        if (vignette) {
            oldShader = batch.getShader();
            batch.setShader(vignetteShader);
            // The uniform is set after setShader because a libGDX batch binds the new program
            // there, and uniforms apply to the bound program.
            vignetteShader.setUniformf("res", getWidth(), getHeight());
        }

        int heightReps = (int) Math.ceil(getHeight() / height);
        for (int i = 0; i < heightReps; i++) {
            for (int j = 0; j < widthReps; j++){
                batch.draw(region, j * width,  i * height, width, height);
            }
        }
        // Restores the shader saved above so later actors in the same batch are not drawn with the
        // vignette.
        if (oldShader != null) {
            batch.setShader(oldShader);
        }
    }

    public void setFillParent(boolean fillParent) {
        this.fillParent = fillParent;
        validate();
    }

    private void validate() {
        // Without a stage there is nothing to size against, and setStage calls this again.
        if (getStage() == null) return;

        if (fillParent) {
            setSize(getStage().getWidth(), getStage().getHeight());
        }
    }

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }
}
