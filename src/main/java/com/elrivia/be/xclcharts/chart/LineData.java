package com.elrivia.be.xclcharts.chart;

import com.elrivia.be.xclcharts.renderer.XEnum;

import java.util.LinkedList;

/**
 * One line of a line chart: its values (one per x label), its colour and how
 * its points are marked.
 */
public class LineData {

    private LinkedList<Double> linePoint;
    private int lineColor;
    private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
    private int dotRadius = 5;

    public LineData(String key, LinkedList<Double> dataSeries, int color) {
        this.linePoint = dataSeries == null ? new LinkedList<>() : dataSeries;
        this.lineColor = color;
    }

    public LinkedList<Double> getLinePoint() {
        return linePoint;
    }

    public int getLineColor() {
        return lineColor;
    }

    public XEnum.DotStyle getDotStyle() {
        return dotStyle;
    }

    public void setDotStyle(XEnum.DotStyle dotStyle) {
        this.dotStyle = dotStyle;
    }

    public int getDotRadius() {
        return dotRadius;
    }

    public void setDotRadius(int radius) {
        this.dotRadius = radius;
    }
}
