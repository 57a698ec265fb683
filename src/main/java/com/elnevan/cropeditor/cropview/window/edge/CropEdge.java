package com.elnevan.cropeditor.cropview.window.edge;

/**
 * The four edges of the crop window. Each edge holds its coordinate in view pixels: x for LEFT and
 * RIGHT, y for TOP and BOTTOM. Enum constants are singletons, so every CropView shares these
 * coordinates.
 */
public enum CropEdge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * Starts at 0; the last CropView to place or drag the window overwrites it for all.
     */
    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
