package cn.norlevel.entity;

import android.graphics.Bitmap;

/**
 * A video attached to a report: its thumbnail, duration in ms, size in bytes and file path.
 */
public class VideoItem {
    private Bitmap bitmap;
    private int duration;
    private long size;
    private String videoPath;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
