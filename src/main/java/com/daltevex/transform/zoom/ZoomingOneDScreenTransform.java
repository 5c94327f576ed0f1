/*
 * Maps one axis between world values and screen pixels, with an optional zoom strategy that warps
 * the normalized [0, 1] position in between. World-to-screen normalizes against the visible window
 * of the interval, applies the zoom, flips for world and device inversion, then stretches across
 * the screen span less margins. Screen-to-world runs the same steps in reverse order, so the two
 * stay inverse. Listeners on the interval and on the current strategy turn their changes into
 * transform-changed events, as do changes of size, margins or world interval. Swapping the
 * interval or strategy moves those listeners, so only the current ones are observed.
 */
package com.daltevex.transform.zoom;

import com.daltevex.interval.BoundedInterval;
import com.daltevex.interval.Interval;
import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.transform.AbstractMutableOneDScreenTransform;
import com.daltevex.transform.ScreenTransformEvent;

/**
 * A transform that zoom into an Interval in the world coordinates,
 * e.g. using a fisheye lense.
 *
 */
public class ZoomingOneDScreenTransform extends AbstractMutableOneDScreenTransform {

    /**
     * Bounds in world coordinates
     */
    private BoundedInterval interval;

    /**
     * Margins in screen coordinates
     */
    private int screenMargins = 0;

    /**
     * The available screen space for drawing
     */
    private int screenSize;

    /**
     * Indicates whether the coordinate system of the device is inverted, e.g. y-axis.
     */
    private boolean invertDeviceCoordinates = false;

    /**
     * Inverts the direction of the world coordinates.
     */
    private boolean invertWorldCoordinates = false;

    /**
     * Set only from a fisheye strategy in setZoomStrategy; when true, each precise world-to-screen
     * call prints its intermediate values to standard error on a single line.
     */
    private boolean debug = false;

    /**
     * Null means no zoom: both mappings skip the warp and isAffine reports true.
     */
    private ZoomStrategy zoomStrategy = null;

    /**
     * Re-raises any lens or zoom-factor change of the current strategy as a transform change, so
     * it reaches this transform's own listeners.
     */
    private final ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void zoomChanged(final ZoomEvent zoomEvent) {
            notifyTransformChanged(new ScreenTransformEvent());
        }
    };

    private final IntervalListener intervalListener = new IntervalListener() {
        @Override
        public void intervalChanged(IntervalEvent e) {
            notifyTransformChanged(new ScreenTransformEvent());
        }

    };


    /**
     * The interval must be non-null, since the listener is attached to it at once; margins start
     * at zero and no zoom strategy is set.
     */
    public ZoomingOneDScreenTransform(final BoundedInterval interval, final int screenSize) {
        this.interval = interval;
        this.interval.addIntervalListener(intervalListener);
        this.screenSize = screenSize;
    }

    public ZoomingOneDScreenTransform(final BoundedInterval interval, final int screenSize, final boolean invertDeviceCoordinates, final boolean invertWorldCoordinates) {
        this(interval, screenSize);
        this.invertDeviceCoordinates = invertDeviceCoordinates;
        this.invertWorldCoordinates = invertWorldCoordinates;
    }

    /**
     * The listener is detached from the old strategy before being attached to the new one, so a
     * replaced strategy no longer triggers events here. The change event fires in every case,
     * including for the same strategy or null.
     */
    public void setZoomStrategy(final ZoomStrategy zoomStrategy) {
        if (this.zoomStrategy != null) {
            this.zoomStrategy.removeZoomListener(zoomListener);
        }
        this.zoomStrategy = zoomStrategy;
        // A null strategy clears the zoom, after the previous one has already been detached.
        if (this.zoomStrategy != null) {
            this.zoomStrategy.addZoomListener(zoomListener);
        }
        notifyTransformChanged(new ScreenTransformEvent());
        // Only a fisheye strategy supplies the debug flag; any other strategy, including null,
        // leaves it at its previous value.
        if (zoomStrategy instanceof CartesianFisheyeZoom) {
            debug = ((CartesianFisheyeZoom) zoomStrategy).isDebug();
        }
    }

    /**
     * Example with screenSize 101 and no margins: pixel 50 gives u = 50 / 100 = 0.5 and pixel 100
     * gives 1, so the last pixel maps to the end of the window. With both inversion flags set, the
     * two flips cancel.
     */
    @Override
    public double screenToWorld(int screenX) {
        // Remove margins
        double u = (screenX - screenMargins/ 2) / (double) (screenSize - screenMargins - 1);

        // Invert coordinates
        if (invertDeviceCoordinates) {
            u = 1 - u;
        }
        if (invertWorldCoordinates) {
            u = 1 - u;
        }

        // remove zoom
        if (zoomStrategy != null) {
            // Unzooming comes after the inversions, mirroring worldToScreenPrecise where the zoom
            // comes before them, so the two mappings remain inverse.
            u = zoomStrategy.zoomedToNormalized(u);
        }

        // Scale to world area
        return u * getWorldRange() + getWorldMin();
    }

    @Override
    public int worldToScreen(double worldX) {
        // The cast truncates toward zero, so 25.9 becomes pixel 25.
        return (int) worldToScreenPrecise(worldX);
    }

    /**
     * Example: window start 10, extent 20, screenSize 101, no margins, zoom or inversion: world 15
     * gives u = 0.25 and screen 25.0. With no zoom, values outside the window land outside the
     * drawable span.
     */
    @Override
    public double worldToScreenPrecise(double worldX) {
        if (debug) {
            System.err.print("w: " + worldX);
        }

        // scale to (0,1)
        double u = (worldX - getWorldMin()) / (double) getWorldRange();
        if (debug) {
            System.err.print(", n: " + u);
        }

        // apply zoom strategy
        if (zoomStrategy != null) {
            u = zoomStrategy.normalizedToZoomed(u);
        }
        if (debug) {
            System.err.print(", z: " + u);
        }

        // apply inversions
        if (invertWorldCoordinates) {
            u = 1 - u;
        }
        if (invertDeviceCoordinates) {
            u = 1 - u;
        }

        // map from (0, 1) to (0, screenSize)
        double screenX = u * (screenSize - screenMargins - 1) + screenMargins / 2;
        if (debug) {
            System.err.print(", s: " + screenX);
        }

        if (debug) {
            System.err.println();
        }

        return screenX;
    }

    @Override
    public Interval getWorldInterval() {
        return interval;
    }

    /**
     * The new interval must be non-null; the listener moves from the old interval to it, so only
     * the current one triggers events.
     */
    @Override
    public void setWorldInterval(final BoundedInterval interval) {
        this.interval.removeIntervalListener(intervalListener);
        this.interval = interval;
        this.interval.addIntervalListener(intervalListener);

        notifyTransformChanged(new ScreenTransformEvent());
    }

    @Override
    public int getScreenSize() {
        return screenSize;
    }

    /**
     * True only without a zoom strategy, since only then the mapping is a plain scale and offset.
     */
    @Override
    public boolean isAffine() {
        return zoomStrategy == null;
    }

    /**
     * With world inversion the visible window is mirrored inside [minimum, maximum]: minimum 0,
     * maximum 100, start 10, extent 20 give world min 70 and world max 90, while the range stays
     * 20.
     */
    @Override
    public double getWorldMin() {
        if (invertWorldCoordinates) {
            return interval.getMinimum() + (interval.getMaximum() - (interval.getStart()+ interval.getExtent()));
        } else {
            return interval.getStart();
        }
    }

    @Override
    public double getWorldMax() {
        if (invertWorldCoordinates) {
            return interval.getMinimum() + (interval.getMaximum() - interval.getStart());
        } else {
            return interval.getStart()+ interval.getExtent();
        }
    }

    @Override
    public double getWorldRange() {
        return interval.getExtent();
    }

    @Override
    public boolean isWorldCoordinatesInverted() {
        return invertWorldCoordinates;
    }

    /**
     * Notifies only when the size actually changes; setScreenMargins follows the same rule.
     */
    @Override
    public void setScreenSize(int screenSize) {
        if (this.screenSize != screenSize) {
            this.screenSize = screenSize;
            notifyTransformChanged(new ScreenTransformEvent());
        }
    }

    @Override
    public void setScreenMargins(int screenMargins) {
        if (this.screenMargins != screenMargins) {
            this.screenMargins = screenMargins;
            notifyTransformChanged(new ScreenTransformEvent());
        }
    }

    @Override
    public String toString() {
        return "ZoomingOneDScreenTransform{" +
                "world=" + interval +
                ", screenMargins=" + screenMargins +
                ", screenSize=" + screenSize +
                ", invertDeviceCoordinates=" + invertDeviceCoordinates +
                ", invertWorldCoordinates=" + invertWorldCoordinates +
                '}';
    }
}
