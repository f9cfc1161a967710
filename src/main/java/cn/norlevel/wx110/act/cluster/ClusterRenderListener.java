/*
 * Callback that carries a cache key and a background drawable.
 */
package cn.norlevel.wx110.act.cluster;

import android.graphics.drawable.Drawable;

public interface ClusterRenderListener {
    public void onRenderListener(String key, Drawable drawable);
}
