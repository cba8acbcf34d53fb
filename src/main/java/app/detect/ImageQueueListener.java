package app.detect;

import android.media.Image;
import android.media.ImageReader;

import com.ixvivel.game.util.DebugLog;

public final class ImageQueueListener implements ImageReader.OnImageAvailableListener {

    public final WeaponDetector detector;

    public ImageQueueListener(WeaponDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        Image img;
        // drop stale frames so only the latest one is queued
        while ((img = detector.imageQueue.poll()) != null) img.close();
        img = reader.acquireLatestImage();
        if (img != null) try { detector.imageQueue.put(img); }
        catch (Exception e) { DebugLog.error("put image queue exception", e); }
    }

}
