package com.zaldetra.pdfConverter.commons.fxmlUtils;

import javafx.scene.paint.Color;

public class ColorUtils {

    /**
     * Each colour channel is scaled from 0–1 to 0–255 as a double, so 0.5 becomes "127.5"; the
     * opacity stays 0–1. The string ends with ";".
     */
    public static String color2WebColor(Color color){
        return "rgba(" +
                color.getRed()*255 + "," +
                color.getGreen()*255 + "," +
                color.getBlue()*255 + "," +
                color.getOpacity() +");";
    }


}
