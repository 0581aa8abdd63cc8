package com.elvevo.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A cardholder signature captured as touch strokes. startTouch begins a stroke, moveTouch adds
 * points to it and upTouch ends it. signatureText encodes the strokes into the text the gateway
 * takes: strokes separated by ";", each a list of "x,y" points (whole numbers) separated by
 * spaces, e.g. "10,20 11,22;40,20 40,30".
 */
public class CoreSignature {

    private final List<List<int[]>> strokes = new ArrayList<>();
    private List<int[]> currentStroke;
    private String signature;

    public CoreSignature() {
    }

    public void startTouch(double x, double y) {
        currentStroke = new ArrayList<>();
        strokes.add(currentStroke);
        addPoint(x, y);
    }

    /**
     * A move without a started stroke starts one at that point.
     */
    public void moveTouch(double x, double y) {
        if (currentStroke == null) {
            startTouch(x, y);
        } else {
            addPoint(x, y);
        }
    }

    public void upTouch() {
        currentStroke = null;
    }

    /**
     * True once at least one point has been captured.
     */
    public boolean isReady() {
        return !strokes.isEmpty();
    }

    /**
     * Encodes the captured strokes into the signature text returned by getSignature.
     */
    public void signatureText() {
        StringBuilder text = new StringBuilder();
        for (List<int[]> stroke : strokes) {
            if (text.length() > 0) {
                text.append(';');
            }
            for (int i = 0; i < stroke.size(); i++) {
                if (i > 0) {
                    text.append(' ');
                }
                text.append(stroke.get(i)[0]).append(',').append(stroke.get(i)[1]);
            }
        }
        signature = text.length() > 0 ? text.toString() : null;
    }

    /**
     * The encoded signature; encodes the strokes first if signatureText has not run yet. Null
     * when nothing was captured.
     */
    public String getSignature() {
        if (signature == null) {
            signatureText();
        }
        return signature;
    }

    private void addPoint(double x, double y) {
        currentStroke.add(new int[]{(int) Math.round(x), (int) Math.round(y)});
        signature = null;
    }
}
