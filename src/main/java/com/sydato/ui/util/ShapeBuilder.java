/*
 * Builds an oval or rounded-rectangle Shape by chained calls: oval or roundRect, then radius if
 * wanted, then build, which returns a fresh shape each time.
 */
package com.sydato.ui.util;

import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

/** Builds the shapes of shape drawables. */
public class ShapeBuilder {
    private final boolean oval;
    private float radius;

    private ShapeBuilder(boolean oval) {
        this.oval = oval;
    }

    public static ShapeBuilder oval() {
        return new ShapeBuilder(true);
    }

    public static ShapeBuilder roundRect() {
        return new ShapeBuilder(false);
    }

    /** The corner radius of a rounded rectangle. */
    public ShapeBuilder radius(float radius) {
        this.radius = radius;
        return this;
    }

    public Shape build() {
        if (oval) {
            return new OvalShape();
        }
        // RoundRectShape takes eight values, an x and a y radius per corner, so every corner gets
        // the same radius. The radius stays 0 unless set, and an oval ignores it.
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return new RoundRectShape(radii, null, null);
    }
}
