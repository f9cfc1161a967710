/*
 * Holds one group of location items around a fixed centre, together with the map marker drawn for
 * it. ClusterOverlay creates it at the first member's position, adds the members, and sets the
 * marker once the icon is ready.
 */
package cn.norlevel.wx110.act.cluster;

import cn.norlevel.protocol.LocationRun.LocationItem;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * People gathered around a centre point, drawn as one marker.
 */
public class Cluster {
    /**
     * Set once in the constructor and never moved, so members added later do not shift the centre.
     */
    private LatLng mLatLng;
    private List<LocationItem> mClusterItems = new ArrayList<LocationItem>();
    private Marker mMarker;

    public Cluster(LatLng latLng) {
        mLatLng = latLng;
    }

    public void addClusterItem(LocationItem item) {
        mClusterItems.add(item);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    public List<LocationItem> getClusterItems() {
        return mClusterItems;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }
}
