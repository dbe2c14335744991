/*
 * Builds a rows-by-cols grid mesh over a width-by-height rectangle as an interleaved vertex array
 * plus a short index list, with two triangles per cell. generate must run first: it fills both
 * arrays and stores the grid sizes. updatePos later reuses those sizes to move every vertex
 * position to a new origin, leaving colours and texture coordinates as they are.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.graphics.Color;

public class TessellationGenerator {

    public float[] vertices;
    public short[] triangles;

    private int rows;
    private int cols;

    private float width;
    private float height;

    /**
     * Floats per vertex, in order: x, y, packed colour, u, v.
     */
    int attributeCount = 5;

    private int posX = 0;
    private int posY = 0;

    public void TesselationGenerator() {
    }

    public void generate(float width, float height, int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.width = width;
        this.height = height;
        // Vertices below are placed at the origin, so the stored position must match.
        posX = 0;
        posY = 0;

        float cellWidth = width / cols;
        float cellHeight = height / rows;

        // One vertex per grid corner and six indices per cell; rows 2 and cols 3 give 12 vertices
        // (60 floats) and 36 indices.
        vertices = new float[attributeCount * (rows+1) * (cols+1)];
        triangles = new short[cols * rows * 2 * 3];

        for (int yRow = 0; yRow <= rows; yRow++) {

            for (int xRow = 0; xRow <= cols; xRow++) {

                // Row-major corner index; because of the short casts below, corner indices above
                // 32767 do not fit.
                int index = xRow + (cols+1) * yRow;

                vertices[index * attributeCount] = xRow * cellWidth;
                vertices[index * attributeCount + 1] = yRow * cellHeight;

                // border vertices are black, inner ones white
                if (xRow == 0 || yRow == 0 || xRow == cols || yRow == rows) {
                    vertices[index * attributeCount + 2] = Color.BLACK.toFloatBits();
                }else {
                    vertices[index * attributeCount + 2] = Color.WHITE.toFloatBits();
                }

                // u and v run from 0 at the first corner to 1 at the last, so the texture spans
                // the whole grid.
                vertices[index * attributeCount + 3] = xRow / (float) cols;
                vertices[index * attributeCount + 4] = yRow / (float) rows;

                if (xRow < cols && yRow < rows) {
                    // topOffset is the same column in the next row; each cell is split along a
                    // diagonal into (next, index, top) and (top, top + 1, next).
                    int topOffset = (yRow+1) * (cols+1) + xRow;
                    triangles[(yRow * cols + xRow)*2*3] = (short) (index + 1);
                    triangles[(yRow * cols + xRow)*2*3 + 1] = (short) (index);
                    triangles[(yRow * cols + xRow)*2*3 + 2] = (short) (topOffset);

                    triangles[(yRow * cols + xRow)*2*3 + 3] = (short) (topOffset);
                    triangles[(yRow * cols + xRow)*2*3 + 4] = (short) (topOffset + 1);
                    triangles[(yRow * cols + xRow)*2*3 + 5] = (short) (index + 1);
                }


            }

        }

    }

    public void updatePos(int newX, int newY) {
        if(posX == newX && posY == newY) {
            return;
        }
        posX = newX;
        posY = newY;

        // Each corner is recomputed from the stored grid size plus the new offset instead of being
        // shifted by a delta, so repeated calls do not accumulate.
        float cellWidth = width / cols;
        float cellHeight = height / rows;

        for (int yRow = 0; yRow <= rows; yRow++) {

            for (int xRow = 0; xRow <= cols; xRow++) {

                int index = xRow + (cols+1) * yRow;

                vertices[index * attributeCount] = xRow * cellWidth + newX;
                vertices[index * attributeCount + 1] = yRow * cellHeight + newY;

            }
        }
    }

}
