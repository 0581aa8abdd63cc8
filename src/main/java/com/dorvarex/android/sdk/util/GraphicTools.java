package com.dorvarex.android.sdk.util;

import com.dorvarex.android.sdk.models.DrawPoint;

import java.util.ArrayList;

/**
 * Turns signature paths into touch points.
 */
public class GraphicTools {

    /**
     * Reads SVG-style path text made of "M x y" (touch down) and "L x y" (move) commands, numbers
     * separated by spaces or commas, e.g. "M10 20 L15 25 L20 30 M40 20 L45 25". Each stroke ends
     * with an end point where the next M starts or the text ends. Null gives an empty list.
     */
    public static ArrayList<DrawPoint> pointsFromPath(String path) {
        ArrayList<DrawPoint> points = new ArrayList<>();
        if (path == null) {
            return points;
        }

        String[] tokens = path.trim().replaceAll("([MmLl])", " $1 ").split("[\\s,]+");
        boolean strokeOpen = false;
        float lastX = 0;
        float lastY = 0;
        int i = 0;
        while (i < tokens.length) {
            String command = tokens[i];
            if (command.isEmpty()) {
                i++;
                continue;
            }
            if (i + 2 >= tokens.length || !(command.equalsIgnoreCase("M") || command.equalsIgnoreCase("L"))) {
                throw new IllegalArgumentException("Bad signature path at \"" + command + "\"");
            }
            float x = Float.parseFloat(tokens[i + 1]);
            float y = Float.parseFloat(tokens[i + 2]);
            if (command.equalsIgnoreCase("M")) {
                if (strokeOpen) {
                    points.add(DrawPoint.end(lastX, lastY));
                }
                points.add(DrawPoint.start(x, y));
                strokeOpen = true;
            } else {
                points.add(DrawPoint.move(x, y));
            }
            lastX = x;
            lastY = y;
            i += 3;
        }
        if (strokeOpen) {
            points.add(DrawPoint.end(lastX, lastY));
        }
        return points;
    }
}
