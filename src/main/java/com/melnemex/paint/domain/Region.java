/*
 * Holds one paintable area of a Drawing: an int bounding box, an optional suggested colour and two
 * resource names. Drawing.parseRegionXml creates each Region and sets its edges and size. The
 * resource names are derived once, in the constructor, from the drawing name and the region name.
 */
package com.melnemex.paint.domain;

public class Region {

    private static final String GRAYSCALE_SUFFIX = "gs";
    private static final String HIGHLIGHT_SUFFIX = "highlight";

    public static String getGrayscaleSuffix() {
        return GRAYSCALE_SUFFIX;
    }

    private int bottom;
    private Drawing drawing;

    private String grayscaleResId;
    private String highlightResId;
    private int height;
    private int left;
    private String name;
    private int right;
    private String suggestedColor;

    private int top;

    private int width;

    public Region(Drawing drawing, String name) {
        this.drawing = drawing;
        this.name = name;
        // Example: drawing "cat" and region "ear" give "cat_ear_gs" and "cat_ear_highlight"; they
        // are computed here, so a later setName on the Drawing does not change them.
        this.grayscaleResId = new StringBuilder(drawing.getName()).append("_").append(name).append("_").append(GRAYSCALE_SUFFIX).toString();
        this.highlightResId = new StringBuilder(drawing.getName()).append("_").append(name).append("_").append(HIGHLIGHT_SUFFIX).toString();
    }

    /**
     * Uses the width and height fields from the setters, while getWidth and getHeight compute from
     * the edges; the two agree only when the setters got right - left and bottom - top, as
     * parseRegionXml passes.
     */
    public int getArea() {
        return width * height;
    }

    public int getBottom() {
        return bottom;
    }

    public Drawing getDrawing() {
        return drawing;
    }

    public String getGrayscaleResource() {
        return grayscaleResId;
    }

    public int getHeight() {
        return bottom - top;
    }

    public int getLeft() {
        return left;
    }

    public String getName() {
        return name;
    }

    public int getRight() {
        return right;
    }

    public String getSelectedOutline() {
        return highlightResId;
    }

    public String getSuggestedColor() {
        return suggestedColor;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return right - left;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setSuggestedColor(String suggestedColor) {
        this.suggestedColor = suggestedColor;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
