package com.dorvarex.android.sdk.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A captured signature, either as recorded touch points or as an SVG-style path text
 * ("M x y L x y ..."), which GraphicTools.pointsFromPath turns into points.
 */
public class Signature implements Serializable {
    protected ArrayList<DrawPoint> signaturePoints;
    protected String signaturePath;

    public Signature() {
    }

    public Signature(ArrayList<DrawPoint> signaturePoints) {
        this.signaturePoints = signaturePoints;
    }

    public Signature(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public ArrayList<DrawPoint> getSignaturePoints() {
        return signaturePoints;
    }

    public void setSignaturePoints(ArrayList<DrawPoint> signaturePoints) {
        this.signaturePoints = signaturePoints;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }
}
