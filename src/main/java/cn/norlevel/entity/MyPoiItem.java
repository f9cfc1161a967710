/*
 * Copies a map search result's title, snippet and coordinates into plain fields, plus a check flag
 * that the caller sets.
 */
package cn.norlevel.entity;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * A searched place as the address list shows it; passed between screens as fastjson text, so it
 * keeps a no-arg constructor and setters.
 */
public class MyPoiItem {
    private String title;
    private String snippet;
    private double latitude;
    private double longitude;
    /**
     * Not taken from PoiItem; it starts false and changes only through setCheck.
     */
    private boolean check;

    public MyPoiItem() {
    }

    public MyPoiItem(PoiItem item) {
        title = item.getTitle();
        snippet = item.getSnippet();
        // The item must carry a point, since a null point would throw on the next line.
        LatLonPoint point = item.getLatLonPoint();
        latitude = point.getLatitude();
        longitude = point.getLongitude();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * fastjson reads this get-prefixed getter as the property check.
     */
    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
