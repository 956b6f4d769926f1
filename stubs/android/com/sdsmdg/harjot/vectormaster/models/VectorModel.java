// Stand-in for vectormaster's VectorModel, which no registry serves: the viewport of a vector
// drawable and its paths in document order.
package com.sdsmdg.harjot.vectormaster.models;

import java.util.ArrayList;

public class VectorModel {
    private final ArrayList<PathModel> pathModels = new ArrayList<>();
    private float viewportWidth = 1, viewportHeight = 1;

    public ArrayList<PathModel> getPathModels() { return pathModels; }
    public float getViewportWidth() { return viewportWidth; }
    public void setViewportWidth(float w) { viewportWidth = w; }
    public float getViewportHeight() { return viewportHeight; }
    public void setViewportHeight(float h) { viewportHeight = h; }
}
