package com.dorvarex.android.sdk.models;

import java.io.Serializable;

/**
 * One touch event of a signature: a touch going down (start), moving (move) or lifting (end).
 * Only the array for its kind is set; each holds x and y.
 */
public class DrawPoint implements Serializable {
    protected float[] start;
    protected float[] move;
    protected float[] end;

    public DrawPoint() {
    }

    public static DrawPoint start(float x, float y) {
        DrawPoint point = new DrawPoint();
        point.start = new float[] {x, y};
        return point;
    }

    public static DrawPoint move(float x, float y) {
        DrawPoint point = new DrawPoint();
        point.move = new float[] {x, y};
        return point;
    }

    public static DrawPoint end(float x, float y) {
        DrawPoint point = new DrawPoint();
        point.end = new float[] {x, y};
        return point;
    }

    public float[] getStart() {
        return start;
    }

    public float[] getMove() {
        return move;
    }

    public float[] getEnd() {
        return end;
    }
}
