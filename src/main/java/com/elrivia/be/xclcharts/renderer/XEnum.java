package com.elrivia.be.xclcharts.renderer;

/**
 * Options of the chart classes.
 */
public class XEnum {

    /**
     * How the points of a line are marked. DOT: a filled circle.
     */
    public enum DotStyle {
        DOT
    }
}
