/*
 * Loads a drawing's definition XML from assets into a name, a float size and a list of Region
 * objects. The constructor opens the asset and hands the stream to parseXml, closing it in
 * finally. parseXml reads the root attributes, then builds one Region per region element through
 * parseRegionXml. Region's constructor reads drawing.getName(), so the name is set before any
 * region is parsed. Parse errors are logged, not thrown, so a bad file leaves a partly filled
 * Drawing.
 */
package com.melnemex.paint.domain;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Drawing {

    /**
     * Appended to the drawing name by getOutline.
     */
    private static final String OUTLINE_SUFFIX = "outline";

    public static final String ATTR_BACKGROUND = "background";
    public static final String ATTR_BOTTOM = "bottom";
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_ID = "id";
    public static final String ATTR_LEFT = "left";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_RES_ID = "resourceId";
    public static final String ATTR_RIGHT = "right";
    public static final String ATTR_SUGGESTED_COLOR = "suggestedColor";
    public static final String ATTR_TOP = "top";
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_X = "x";
    public static final String ATTR_Y = "y";
    public static final String ELEM_REGION = "region";
    public static final String ELEM_REGIONS = "regions";
    private static final String TAG = "LSPaint";

    private float height;

    private String name;

    private List<Region> regions = new Vector<Region>();
    private float width;

    /**
     * Throws IOException only when the asset cannot be opened or closed; XML problems are
     * swallowed inside parseXml.
     */
    public Drawing(String xmlDefinitionPath, Context ctx) throws IOException {
        AssetManager am = ctx.getAssets();
        InputStream is = am.open(xmlDefinitionPath);
        try {
            parseXml(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public float getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: "big_red_car" gives "Big Red Car " with a trailing space; an empty segment, as from
     * a double underscore, makes substring(0, 1) throw.
     */
    public String getNameInTitleCase() {
        StringBuilder sb = new StringBuilder();

        for (String s : name.split("_")) {
            String firstChar = s.substring(0, 1).toUpperCase();
            String rest = s.substring(1, s.length());
            sb.append(firstChar).append(rest).append(" ");
        }

        return sb.toString();
    }

    /**
     * Example: "cat" gives "cat_outline".
     */
    public String getOutline() {
        return new StringBuilder(name).append("_").append(OUTLINE_SUFFIX).toString();
    }

    public List<Region> getRegions() {
        return regions;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Edges are parsed as ints, and width and height are derived from them, e.g. left 10 and right
     * 50 give width 40; a missing or non-numeric edge throws NumberFormatException, which parseXml
     * catches.
     */
    private Region parseRegionXml(Element elem) {
        String regionName = elem.getAttribute(ATTR_NAME);
        Region region = new Region(this, regionName);
        int left = Integer.parseInt(elem.getAttribute(ATTR_LEFT));
        int top = Integer.parseInt(elem.getAttribute(ATTR_TOP));
        int right = Integer.parseInt(elem.getAttribute(ATTR_RIGHT));
        int bottom = Integer.parseInt(elem.getAttribute(ATTR_BOTTOM));
        region.setLeft(left);
        region.setTop(top);
        region.setRight(right);
        region.setBottom(bottom);
        region.setWidth(right - left);
        region.setHeight(bottom - top);
        // suggestedColor is kept as the raw attribute string and stays null when the attribute is
        // absent.
        if (elem.hasAttribute(ATTR_SUGGESTED_COLOR)) {
            region.setSuggestedColor(elem.getAttribute(ATTR_SUGGESTED_COLOR));
        }
        return region;
    }

    private void parseXml(InputStream is) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element root = doc.getDocumentElement();
            // A missing attribute leaves the field at its default: null for name, 0 for width and
            // height.
            if (root.hasAttribute(ATTR_NAME)) {
                name = root.getAttribute(ATTR_NAME);
            }
            if (root.hasAttribute(ATTR_WIDTH)) {
                width = Float.parseFloat(root.getAttribute(ATTR_WIDTH));
            }
            if (root.hasAttribute(ATTR_HEIGHT)) {
                height = Float.parseFloat(root.getAttribute(ATTR_HEIGHT));
            }
            // getElementsByTagName matches region elements at any depth below the root, in
            // document order.
            NodeList regionNodes = root.getElementsByTagName(ELEM_REGION);

            for (int i = 0; i < regionNodes.getLength(); i++) {
                Element regionNode = (Element) regionNodes.item(i);
                Region region = parseRegionXml(regionNode);
                regions.add(region);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing xml definition", e);
        }
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public void setWidth(float width) {
        this.width = width;
    }

}
