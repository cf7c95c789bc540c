/*
 * Robolectric shadow of the context that reports two external files dirs: the emulated primary one
 * first, then the same app folder under sdCard, which must be set before any context asks, since a
 * null sdCard yields a relative path.
 */
package com.midatec.filecleaner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * A phone with an SD card beside its primary storage: the app's external files dirs lie on both.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class TwoRoots extends ShadowContextImpl {
    static File sdCard;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        return new File[]{super.getExternalFilesDirs(type)[0], new File(sdCard, "Android/data/com.midatec.filecleaner/" + type)};
    }
}
