/*
 * Geometry is gathered in this class's own float and short arrays and reaches the GPU only in
 * flush. Flush runs on end, when the arrays are full, or when a ninth distinct texture arrives.
 * Rectangle draws build four corners through one reused Affine2, and polygon regions are
 * transformed into a growing scratch array. Both end in the polygon draw, which offsets indices
 * and stamps each vertex with its texture unit. Units are handed out in first-use order, and each
 * flush frees them all.
 */
package com.dralevia.battlecards.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;

/**
 * A PolygonSpriteBatch that binds up to MAX_TEXTURES textures at once, so drawing with another
 * texture flushes only when every unit is taken. Each vertex carries the unit of its texture
 * (attribute a_textureIndex) and the shader reads it from the sampler array u_textures. Every draw
 * is turned into vertices of the usual x, y, color, u, v form and added through the polygon draw.
 * The default shader is core/defaultSprite; begin, end, shader, matrices and blending are the
 * superclass's, only its vertex buffer is replaced.
 */
public class PolygonSpriteBatchMultiTextureMULTIBIND extends PolygonSpriteBatch {
    /**
     * Sets both the size of the texture table and how many sampler units setupMatrices uploads to
     * u_textures.
     */
    public static final int MAX_TEXTURES = 8;
    /**
     * Floats per vertex here: x, y, packed color, u, v and the texture unit, one more than the 5
     * floats each incoming vertex has.
     */
    private static final int VERTEX_SIZE = 6;
    private static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};

    private final Mesh mesh;
    /**
     * Room for 2000 vertices; with 16-bit indices the highest index, 1999, fits in a short.
     */
    private final float[] vertices = new float[2000 * VERTEX_SIZE];
    private final short[] triangles = new short[4000 * 3];
    private int vertexIndex, triangleIndex;
    /**
     * textures[i] is bound to unit i at flush; textureCount says how many entries are in use.
     */
    private final Texture[] textures = new Texture[MAX_TEXTURES];
    private int textureCount;
    private final int[] units = new int[MAX_TEXTURES];

    private final Matrix4 combined = new Matrix4();
    private final Affine2 affine = new Affine2();
    private final float[] quad = new float[20];
    private float[] polygon = new float[0];

    public PolygonSpriteBatchMultiTextureMULTIBIND() {
        // The superclass's own buffer is never filled, so it is made as small as allowed.
        super(1, 1, SpriteShaderCompiler.getOrCreateShader("core/defaultSprite",
                ShaderSourceProvider.resolveVertex("core/defaultSprite").readString(),
                ShaderSourceProvider.resolveFragment("core/defaultSprite").readString(), new ShaderFlags()));
        // A VAO-backed buffer when GL ES 3 is available, otherwise a plain vertex array. The
        // attribute order is the 6-float layout draw writes, with the packed color taking one
        // float.
        mesh = new Mesh(Gdx.gl30 != null ? Mesh.VertexDataType.VertexBufferObjectWithVAO : Mesh.VertexDataType.VertexArray,
                false, vertices.length / VERTEX_SIZE, triangles.length,
                new VertexAttribute(Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                new VertexAttribute(Usage.Generic, 1, "a_textureIndex"));
        for (int i = 0; i < MAX_TEXTURES; i++) {
            units[i] = i;
        }
    }

    /**
     * Called by the superclass when it sets up the shader. Uploads projection times transform, and
     * points sampler i of u_textures at unit i, which is where flush binds textures[i].
     */
    @Override
    protected void setupMatrices() {
        ShaderProgram shader = getShader();
        shader.setUniformMatrix("u_projTrans", combined.set(getProjectionMatrix()).mul(getTransformMatrix()));
        Gdx.gl.glUniform1iv(shader.fetchUniformLocation("u_textures", ShaderProgram.pedantic), MAX_TEXTURES, units, 0);
    }

    @Override
    public void end() {
        // Drawn before super.end, which turns blending off and ends the shader, so the pending
        // vertices still render with the batch's shader and blend state.
        flush();
        super.end();
    }

    @Override
    public void flush() {
        if (vertexIndex == 0) return;
        // Binding downwards leaves unit 0 active, as other code expects.
        for (int i = textureCount - 1; i >= 0; i--) {
            textures[i].bind(i);
        }
        mesh.setVertices(vertices, 0, vertexIndex);
        mesh.setIndices(triangles, 0, triangleIndex);
        // Blend state is applied here on every flush, because this flush takes the place of the
        // superclass's.
        if (isBlendingEnabled()) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            if (getBlendSrcFunc() != -1) Gdx.gl.glBlendFuncSeparate(getBlendSrcFunc(), getBlendDstFunc(), getBlendSrcFuncAlpha(), getBlendDstFuncAlpha());
        } else {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        mesh.render(getShader(), GL20.GL_TRIANGLES, 0, triangleIndex);
        // Every unit is free again after the draw, so the next texture used takes unit 0.
        vertexIndex = 0;
        triangleIndex = 0;
        textureCount = 0;
    }

    /**
     * Returns the unit the texture is bound to in the current batch, taking a free one (or
     * flushing when all are taken) for a new texture.
     */
    private int unit(Texture texture) {
        for (int i = 0; i < textureCount; i++) {
            if (textures[i] == texture) return i;
        }
        // A new texture with all 8 units taken flushes first, drawing everything that uses the old
        // units; the ninth distinct texture then gets unit 0.
        if (textureCount == MAX_TEXTURES) flush();
        textures[textureCount] = texture;
        return textureCount++;
    }

    /**
     * Every other draw ends here; verticesCount counts floats, 5 per vertex.
     */
    @Override
    public void draw(Texture texture, float[] polygonVertices, int verticesOffset, int verticesCount, short[] polygonTriangles, int trianglesOffset, int trianglesCount) {
        // Vertices in, from floats at 5 per vertex: a quad's 20 floats give 4 vertices, which take
        // 24 floats here and, with QUAD_TRIANGLES, 6 indices.
        int count = verticesCount / 5;
        // The flush for lack of room comes before unit is taken, since a flush frees every unit
        // and would leave the returned unit pointing at nothing.
        if (vertexIndex + count * VERTEX_SIZE > vertices.length || triangleIndex + trianglesCount > triangles.length) flush();
        float unit = unit(texture);
        // Number of the first new vertex, added to each incoming index so it points into the
        // shared buffer; after three quads start is 12 and a quad's indices become 12, 13, 14, 14,
        // 15, 12.
        int start = vertexIndex / VERTEX_SIZE;
        for (int i = 0; i < trianglesCount; i++) {
            triangles[triangleIndex++] = (short)(polygonTriangles[trianglesOffset + i] + start);
        }
        for (int i = 0; i < count; i++, vertexIndex += VERTEX_SIZE) {
            System.arraycopy(polygonVertices, verticesOffset + i * 5, vertices, vertexIndex, 5);
            vertices[vertexIndex + 5] = unit;
        }
    }

    @Override
    public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
        for (int i = offset; i < offset + count; i += 20) {
            draw(texture, spriteVertices, i, 20, QUAD_TRIANGLES, 0, 6);
        }
    }

    /**
     * Draws the corners (0,0), (0,h), (w,h), (w,0) moved by the transform. (u, v) is the texture
     * coordinate of the first corner and (u2, v2) of the third; shift turns the texture by quarter
     * turns, as the rotated region draws need.
     */
    private void quad(Texture texture, Affine2 transform, float w, float h, float u, float v, float u2, float v2, int shift) {
        float color = getPackedColor();
        for (int corner = 0; corner < 4; corner++) {
            float x = corner < 2 ? 0 : w;
            float y = corner == 1 || corner == 2 ? h : 0;
            // Texture corner k is (u,v), (u,v2), (u2,v2), (u2,v) for k = 0..3, and shift moves
            // them around the quad. With shift 1, corner (0,0) gets (u,v2) and corner (w,0) gets
            // (u,v).
            int uv = (corner + shift) % 4;
            int i = corner * 5;
            quad[i] = transform.m00 * x + transform.m01 * y + transform.m02;
            quad[i + 1] = transform.m10 * x + transform.m11 * y + transform.m12;
            quad[i + 2] = color;
            quad[i + 3] = uv < 2 ? u : u2;
            quad[i + 4] = uv == 1 || uv == 2 ? v2 : v;
        }
        draw(texture, quad, 0, 20);
    }

    /**
     * Scales and rotates around the origin, then places the origin at x + originX, y + originY.
     */
    private Affine2 transform(float x, float y, float originX, float originY, float scaleX, float scaleY, float rotation) {
        // Maps a point p to (x + originX, y + originY) + R*S*(p - origin), so with no scale or
        // rotation corner (0,0) lands at (x, y). The returned Affine2 is the shared field,
        // overwritten by the next draw.
        return affine.setToTrnRotScl(x + originX, y + originY, rotation, scaleX, scaleY).translate(-originX, -originY);
    }

    @Override
    public void draw(PolygonRegion region, float x, float y) {
        draw(region, x, y, 0, 0, region.getRegion().getRegionWidth(), region.getRegion().getRegionHeight(), 1, 1, 0);
    }

    @Override
    public void draw(PolygonRegion region, float x, float y, float width, float height) {
        draw(region, x, y, 0, 0, width, height, 1, 1, 0);
    }

    @Override
    public void draw(PolygonRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        TextureRegion textureRegion = region.getRegion();
        // Polygon region vertices are in region pixels, so they are scaled to the requested size;
        // a region 64 wide drawn 128 wide gets x scaled by 2.
        Affine2 t = transform(x, y, originX, originY, scaleX, scaleY, rotation)
                .scale(width / textureRegion.getRegionWidth(), height / textureRegion.getRegionHeight());
        float[] local = region.getVertices();
        float[] uv = region.getTextureCoords();
        // Two floats in per vertex, five out: 4 vertices are 8 floats in local and 20 in polygon.
        int count = local.length / 2 * 5;
        if (polygon.length < count) polygon = new float[count];
        float color = getPackedColor();
        for (int i = 0, j = 0; i < local.length; i += 2, j += 5) {
            polygon[j] = t.m00 * local[i] + t.m01 * local[i + 1] + t.m02;
            polygon[j + 1] = t.m10 * local[i] + t.m11 * local[i + 1] + t.m12;
            polygon[j + 2] = color;
            polygon[j + 3] = uv[i];
            polygon[j + 4] = uv[i + 1];
        }
        draw(textureRegion.getTexture(), polygon, 0, count, region.getTriangles(), 0, region.getTriangles().length);
    }

    @Override
    public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        float invWidth = 1f / texture.getWidth();
        float invHeight = 1f / texture.getHeight();
        float u = srcX * invWidth;
        // The first corner (0,0) takes the bottom of the source rectangle. A 256x256 texture with
        // source (0, 0, 64, 64) gives u 0, v 0.25, u2 0.25, v2 0, and each flip swaps the pair on
        // its axis.
        float v = (srcY + srcHeight) * invHeight;
        float u2 = (srcX + srcWidth) * invWidth;
        float v2 = srcY * invHeight;
        quad(texture, transform(x, y, originX, originY, scaleX, scaleY, rotation), width, height,
                flipX ? u2 : u, flipY ? v2 : v, flipX ? u : u2, flipY ? v : v2, 0);
    }

    @Override
    public void draw(Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        draw(texture, x, y, 0, 0, width, height, 1, 1, 0, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
    }

    @Override
    public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
        draw(texture, x, y, srcWidth, srcHeight, srcX, srcY, srcWidth, srcHeight, false, false);
    }

    @Override
    public void draw(Texture texture, float x, float y, float width, float height, float u, float v, float u2, float v2) {
        quad(texture, affine.setToTranslation(x, y), width, height, u, v, u2, v2, 0);
    }

    @Override
    public void draw(Texture texture, float x, float y) {
        draw(texture, x, y, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void draw(Texture texture, float x, float y, float width, float height) {
        draw(texture, x, y, width, height, 0, 1, 1, 0);
    }

    @Override
    public void draw(TextureRegion region, float x, float y) {
        draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void draw(TextureRegion region, float x, float y, float width, float height) {
        draw(region.getTexture(), x, y, width, height, region.getU(), region.getV2(), region.getU2(), region.getV());
    }

    @Override
    public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        draw(region, width, height, transform(x, y, originX, originY, scaleX, scaleY, rotation));
    }

    @Override
    public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation, boolean clockwise) {
        // clockwise gives shift 3, otherwise shift 1. The texture corners move three places or one
        // place around the quad, a quarter turn one way or the other.
        quad(region.getTexture(), transform(x, y, originX, originY, scaleX, scaleY, rotation), width, height,
                region.getU(), region.getV2(), region.getU2(), region.getV(), clockwise ? 3 : 1);
    }

    @Override
    public void draw(TextureRegion region, float width, float height, Affine2 transform) {
        quad(region.getTexture(), transform, width, height, region.getU(), region.getV2(), region.getU2(), region.getV(), 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        mesh.dispose();
    }
}
