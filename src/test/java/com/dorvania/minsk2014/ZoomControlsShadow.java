/*
 * Robolectric shadow whose two zoom-enable setters do nothing; it replaces Robolectric's own
 * shadow only where a test's Robolectric configuration lists it.
 */
package com.dorvania.minsk2014;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ZoomButtonsController builds no buttons, so enabling them fails; the offline map's
 * MapView enables them. This host-side shadow keeps Robolectric's and lets the enabling pass.
 */
@Implements(ZoomButtonsController.class)
public class ZoomControlsShadow extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
