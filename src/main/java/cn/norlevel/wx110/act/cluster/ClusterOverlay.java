/*
 * Groups location items into clusters for the current map scale and keeps one marker per cluster.
 * replaceCluster and zoom changes both run assignClusters, which removes the old markers, regroups
 * every item and asks ClusterRender for each icon. The marker is only added in the icon callback,
 * and only if that cluster is still current. Clicking a marker for several people zooms onto them,
 * and nowMarker tracks the one marker whose info window is open so that a regroup does not remove
 * it from under the user.
 */
package cn.norlevel.wx110.act.cluster;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.norlevel.protocol.LocationRun.LocationItem;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 点聚合: people closer than mClusterSize pixels at the current scale share one marker. Every
 * marker carries a Bundle with Type "Cluster", or Type "LocationItem" and the person under "Item".
 */
public class ClusterOverlay {
    private AMap mAMap;
    private ClusterRender mClusterRender;
    private List<LocationItem> mClusterItems = new ArrayList<LocationItem>();
    private List<Cluster> mClusters = new ArrayList<Cluster>();
    /**
     * Cluster radius in pixels (80dp).
     */
    private int mClusterSize;
    private float mZoom;
    private Marker nowMarker;

    public ClusterOverlay(AMap amap, Context context) {
        mAMap = amap;
        // The context must be an Activity, or this cast throws.
        mClusterRender = new ClusterRender((Activity) context);
        mClusterSize = ClusterRender.dp2px(context, 80);
        // Records the starting zoom, so a first camera callback at the same zoom does not regroup.
        mZoom = amap.getCameraPosition().zoom;
    }

    public void replaceCluster(List<LocationItem> items) {
        // Copied, so later changes to the caller's list do not affect the grouping until the next
        // replaceCluster.
        mClusterItems = new ArrayList<LocationItem>(items);
        assignClusters();
    }

    /**
     * Regroups everyone at the current scale. The marker whose info window is open stays until
     * tryHideInfoWindows.
     */
    private void assignClusters() {
        for (Cluster cluster : mClusters) {
            Marker m = cluster.getMarker();
            if (m != null && !(m.equals(nowMarker) && m.isInfoWindowShown())) {
                m.remove();
            }
        }
        mClusters = new ArrayList<Cluster>();
        // Cluster radius in metres at this zoom. With 2 metres per pixel and an mClusterSize of
        // 240, any item within 480 m of a centre joins that cluster.
        double distance = mAMap.getScalePerPixel() * mClusterSize;
        for (LocationItem item : mClusterItems) {
            LatLng latLng = item.getPosition();
            Cluster found = null;
            // Greedy and order-dependent: an item joins the first cluster whose centre is close
            // enough, not the nearest one, and starts a new cluster when none is close enough.
            for (Cluster cluster : mClusters) {
                if (AMapUtils.calculateLineDistance(latLng, cluster.getCenterLatLng()) < distance) {
                    found = cluster;
                    break;
                }
            }
            if (found == null) {
                found = new Cluster(latLng);
                mClusters.add(found);
            }
            found.addClusterItem(item);
        }
        for (Cluster cluster : mClusters) {
            addClusterMarker(cluster);
        }
    }

    /**
     * The icon may arrive later (avatars load first), or never for an unknown role.
     */
    private void addClusterMarker(final Cluster cluster) {
        mClusterRender.getBitmapDes(cluster, new ClusterRender.BitmapDescriptorListener() {
            @Override
            public void onBitmapDescriptor(BitmapDescriptor bd) {
                // A regroup while the icon was loading has dropped this cluster.
                if (!mClusters.contains(cluster)) {
                    return;
                }
                MarkerOptions options = new MarkerOptions();
                options.position(cluster.getCenterLatLng());
                options.anchor(0.5f, 0.5f);
                options.icon(bd);
                Marker marker = mAMap.addMarker(options);
                Bundle bundle = new Bundle();
                // A lone item carries the person in the bundle so a click can open that person; a
                // group carries only its type.
                if (cluster.getClusterCount() > 1) {
                    bundle.putString("Type", "Cluster");
                } else {
                    bundle.putString("Type", "LocationItem");
                    bundle.putSerializable("Item", cluster.getClusterItems().get(0));
                }
                marker.setObject(bundle);
                cluster.setMarker(marker);
            }
        });
    }

    /**
     * A cluster of several people zooms the map to fit them.
     */
    public void onMarkerClick(Marker marker) {
        for (Cluster cluster : mClusters) {
            if (marker.equals(cluster.getMarker()) && cluster.getClusterCount() > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LocationItem item : cluster.getClusterItems()) {
                    builder.include(item.getPosition());
                }
                // mClusterSize also serves as the padding in pixels around the fitted bounds.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mClusterSize));
                return;
            }
        }
    }

    /**
     * 尝试显示Info窗口
     */
    public void tryShowInfoWindows(Marker m) {
        // Closes any window already open first, so only one marker is tracked at a time.
        tryHideInfoWindows();
        nowMarker = m;
        m.showInfoWindow();
    }

    /**
     * 尝试隐藏Info窗口; a marker a regroup has left behind goes with its window.
     */
    public void tryHideInfoWindows() {
        if (nowMarker == null)
            return;
        if (nowMarker.isInfoWindowShown()) {
            nowMarker.hideInfoWindow();
            boolean has = false;
            for (Cluster cluster : mClusters) {
                if (nowMarker.equals(cluster.getMarker())) {
                    has = true;
                    break;
                }
            }
            // The marker is removed only when no current cluster owns it, which is the marker
            // assignClusters kept because its window was open.
            if (!has)
                nowMarker.remove();
        }
        // Cleared even when the map had already closed the window, so the next call starts fresh.
        nowMarker = null;
    }

    public void onCameraChange(CameraPosition cameraPosition) {
        onZoomChange(cameraPosition);
    }

    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        onZoomChange(cameraPosition);
    }

    private void onZoomChange(CameraPosition cameraPosition) {
        // Only a change of zoom regroups, so panning keeps the clusters. When both camera
        // callbacks arrive with the same new zoom, the regroup happens only once.
        if (cameraPosition.zoom != mZoom) {
            mZoom = cameraPosition.zoom;
            assignClusters();
        }
    }
}
