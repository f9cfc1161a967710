/*
 * Turns map clusters into AMap marker icons and returns them through BitmapDescriptorListener. The
 * public getBitmapDes first checks a per-user descriptor cache for one-point clusters. Otherwise
 * it asks getDrawAble for a background, draws it behind a bold white count label, and caches the
 * snapshot under the key getDrawAble reports. For a single point, the background is either a fixed
 * role image or an avatar marker that the private getBitmapDes builds after the image loader
 * answers, so the result can arrive later on the UI thread. Larger clusters reuse backgrounds held
 * in mBackDrawAbles, and clear and onDestroy drop both caches.
 */
package cn.norlevel.wx110.act.cluster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norlevel.protocol.LocationRun.LocationItem;
import cn.norlevel.wx110.act.R;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.norlevel.utils.ParamsCheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 点聚合的描述渲染
 *
 *
 */
public class ClusterRender {
    /**
     * 背景
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Kept as an Activity because the avatar path needs runOnUiThread, and it also supplies
     * resources and the inflater.
     */
    private Activity mContext;
    /**
     * bitMap池,针对单个的
     */
    private LruCache<String, BitmapDescriptor> mLruCache;
    /**
     * Built lazily by the first avatar marker and reused for all later ones.
     */
    private DisplayImageOptions options;
    /**
     * Computed once from the placeholder image's width; see the private getBitmapDes.
     */
    private ImageSize imageSize;
    private LayoutInflater inflater;

    public ClusterRender(Activity context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Holds at most 80 descriptors, keyed by user id. Each entry counts as one, because sizeOf
        // is not overridden here.
        mLruCache = new LruCache<String, BitmapDescriptor>(80) {
            protected void entryRemoved(boolean evicted, Integer key,
                                        BitmapDescriptor oldValue, BitmapDescriptor newValue) {
                oldValue.getBitmap().recycle();
            }
        };
    }

    /**
     * Delivers exactly one descriptor to l per call, either from the cache or from the getDrawAble
     * callback. In the cached case the callback runs before this method returns.
     */
    public void getBitmapDes(final Cluster cluster,
                             final BitmapDescriptorListener l) {
        // 获得聚合点上覆盖物
        int size = cluster.getClusterCount();
        // Only one-point clusters are looked up, because only their icons are stored under a user
        // id; multi-point icons depend on the count.
        if (size == 1) {
            LocationItem it = cluster.getClusterItems().get(0);
            BitmapDescriptor temp = mLruCache.get(it.getUSER_ID());
            if (temp != null) {
                l.onBitmapDescriptor(temp);
                return;
            }
        }
        final TextView textView = new TextView(mContext);
        // One-point icons carry no text, so the background (role image or avatar marker) is the
        // whole icon.
        if (size > 1) {
            // 显示个数
            textView.setText(String.valueOf(size));
        }
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The callback may run synchronously (roles 8 and 9, multi-point clusters) or later from
        // the image loader (roles 2 and 4). So textView and l are captured and used only inside
        // it.
        getDrawAble(cluster, new ClusterRenderListener() {
            @Override
            public void onRenderListener(final String key,
                                         final Drawable drawable) {
                if (drawable != null) {
                    textView.setBackgroundDrawable(drawable);
                } else
                    textView.setBackgroundResource(R.drawable.defaultcluster);

                // Snapshots the label and its background into one bitmap descriptor.
                final BitmapDescriptor icon = BitmapDescriptorFactory
                        .fromView(textView);
                // Keys that ParamsCheckUtils.isNull flags are not cached. One-point results report
                // the user id, which the lookup at the top of getBitmapDes reads later.
                if (!ParamsCheckUtils.isNull(key)) {
                    mLruCache.put(key, icon);
                }
                l.onBitmapDescriptor(icon);
            }
        });

    }

    /**
     * 聚合的背景问题
     */
    private void getDrawAble(Cluster cluster,
                             final ClusterRenderListener listener) {
        // Selects a background by point count: 1 goes by role, 2 to 4 uses key 2, 5 to 9 uses key
        // 3, and 10 or more uses key 4. Example: a cluster of 7 fails size < 5, passes size < 10,
        // and uses key 3.
        int size = cluster.getClusterCount();
        if (size == 1) {
            LocationItem it = cluster.getClusterItems().get(
                    0);
            // Role ids 2 and 4 get an avatar marker built asynchronously, and 8 and 9 get a fixed
            // image. Any other role id leads to no listener call, so no descriptor is delivered
            // for it.
            if ("2".equals(it.getROLES_ID())) {
                getBitmapDes(it, R.drawable.peoplebg, R.drawable.people,
                        Color.BLACK, listener);
            } else if ("4".equals(it.getROLES_ID())) {
                getBitmapDes(it, R.drawable.policebg, R.drawable.police,
                        Color.WHITE, listener);
            }else if ("8".equals(it.getROLES_ID())) {
                // Decoded on each call. Repeat renders of the same user are avoided by caching the
                // final descriptor under the user id.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext
                        .getResources(), R.drawable.biaoji8);
                BitmapDrawable bitDraw = new BitmapDrawable(bitmap);
                listener.onRenderListener(it.getUSER_ID(), bitDraw);
            }else if ("9".equals(it.getROLES_ID())) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext
                        .getResources(), R.drawable.biaoji2);
                BitmapDrawable bitDraw = new BitmapDrawable(bitmap);
                listener.onRenderListener(it.getUSER_ID(), bitDraw);
            }
        } else if (size < 5) {
            // Each size band loads its drawable on first use and then reuses it from
            // mBackDrawAbles until onDestroy clears the map.
            Integer key = 2;
            Drawable drawAble = mBackDrawAbles.get(key);
            if (drawAble == null) {
                drawAble = mContext.getResources()
                        .getDrawable(R.drawable.online_poly);
                mBackDrawAbles.put(key, drawAble);
            }
            listener.onRenderListener("", drawAble);
        } else if (size < 10) {
            Integer key = 3;
            Drawable drawAble = mBackDrawAbles.get(key);
            if (drawAble == null) {
                drawAble = mContext.getResources()
                        .getDrawable(R.drawable.online_poly);
                mBackDrawAbles.put(key, drawAble);
            }
            listener.onRenderListener("", drawAble);
        } else {
            Integer key = 4;
            Drawable drawAble = mBackDrawAbles.get(key);
            if (drawAble == null) {
                drawAble = mContext.getResources()
                        .getDrawable(R.drawable.online_poly);
                mBackDrawAbles.put(key, drawAble);
            }
            listener.onRenderListener("", drawAble);
        }
    }

    /**
     * 绘制圆形
     */
    private Bitmap drawCircle(int radius, int color) {
        // The bitmap is a square of side 2 * radius with a filled disc. Example: radius 20 gives a
        // 40 x 40 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rect = new RectF(0, 0, radius * 2, radius * 2);
        // 设置颜色
        paint.setColor(color);
        // A 360-degree sweep with useCenter set draws a full filled circle inside the bounding
        // rect.
        canvas.drawArc(rect, 0, 360, true, paint);
        return bitmap;

    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10 dp at density
        // 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Receives the finished icon for one getBitmapDes request.
     */
    public interface BitmapDescriptorListener {
        public void onBitmapDescriptor(BitmapDescriptor bd);
    }

    /**
     * Builds the avatar marker from background nBgRes, role badge nImageTypeRes, the user's name
     * in txtColor and the user photo. The result reaches listener only from the image loader
     * callback, loaded or failed.
     */
    @SuppressWarnings("deprecation")
    private void getBitmapDes(final LocationItem item, final int nBgRes,
                              final int nImageTypeRes, final int txtColor,
                              final ClusterRenderListener listener) {
        // The requested load size is five times the placeholder's width on both sides. Example: a
        // 40 px wide placeholder gives 200 x 200.
        if (imageSize == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.userimage);
            imageSize = new ImageSize(bitmap.getWidth() * 5,
                    bitmap.getWidth() * 5);
        }

        // The placeholder image is shown while loading and on failure. Results are cached in
        // memory and on disc and decoded as RGB_565, scaled exactly to imageSize.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.userimage)
                    .showImageOnFail(R.drawable.userimage).cacheInMemory(true)
                    .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
        }
        // The load is started on the UI thread, and the view inflation and snapshot happen in its
        // callbacks.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(item.getAVATAR_PATH(),
                        imageSize, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // A fresh layout is inflated for every marker, so no view state is
                                // shared between users.
                                View rootView = inflater.inflate(
                                        R.layout.marker_user, null);
                                LinearLayout userBg = (LinearLayout) rootView
                                        .findViewById(R.id.userBg);
                                userBg.setBackgroundResource(nBgRes);

                                ImageView userImage = (ImageView) rootView
                                        .findViewById(R.id.userImage);
                                TextView userName = (TextView) rootView
                                        .findViewById(R.id.userName);
                                ImageView userImageType = (ImageView) rootView
                                        .findViewById(R.id.userImageType);
                                userImageType.setImageResource(nImageTypeRes);
                                // The label falls back from ID_NAME to ACCOUNT_NAME, then to
                                // MOBILE_NO, whenever ParamsCheckUtils.isNull flags the earlier
                                // value.
                                String value = item.getID_NAME();
                                if (ParamsCheckUtils.isNull(value)) {
                                    value = item.getACCOUNT_NAME();
                                }
                                if (ParamsCheckUtils.isNull(value)) {
                                    value = item.getMOBILE_NO();
                                }
                                userName.setText(value);
                                userName.setTextColor(txtColor);
                                // A null image, which includes the failure path below, shows the
                                // placeholder avatar instead.
                                if (loadedImage != null) {
                                    userImage.setImageBitmap(loadedImage);
                                } else {
                                    userImage
                                            .setImageResource(R.drawable.userimage);
                                }
                                BitmapDescriptor icon = BitmapDescriptorFactory
                                        .fromView(rootView);

                                // The snapshot bitmap is wrapped as a Drawable. It becomes the
                                // TextView background in the public getBitmapDes and is
                                // snapshotted again there.
                                Drawable drawAble = new BitmapDrawable(
                                        icon.getBitmap());

                                listener.onRenderListener(item.getUSER_ID(),
                                        drawAble);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // Drawn with the placeholder, as for a null image.
                                onLoadingComplete(imageUri, view, null);
                            }
                        });
            }
        });

    }

    /**
     * Drops every cached per-user descriptor, so the next render of each user rebuilds its icon.
     */
    public void clear() {
        if (mLruCache != null)
            mLruCache.evictAll();
    }

    /**
     * Also forgets the size-band backgrounds, so they would be reloaded on later use.
     */
    public void onDestroy() {
        clear();
        mBackDrawAbles.clear();
    }
}
