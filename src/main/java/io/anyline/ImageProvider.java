package io.anyline;

import io.anyline.models.AnylineImage;

/**
 * The source of the frames the worker scans, e.g. the camera view.
 */
public interface ImageProvider {

    /**
     * @return the newest frame, or null if there is none yet
     */
    AnylineImage getLatestImage();
}
