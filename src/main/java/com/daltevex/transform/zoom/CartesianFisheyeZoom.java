package com.daltevex.transform.zoom;

import com.daltevex.interval.BoundedInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Fisheye zooming into one dimension of [0, 1].
 */
public class CartesianFisheyeZoom implements ZoomStrategy {

    /**
     * The area that is zoomed in focus.
     */
    private BoundedInterval interval;

    /**
     * The center of the zoom in normalized coordinates.
     */
    private double position = 0.5;

    /**
     * The area that is zoomed in. As we are in normalized coordinates
     * this is expressed between [0, 1]
     */
    private double size = 0;

    /**
     * The factor by which the area of focus is being expanded. (1.0 = no magnification)
     */
    private double zoomFactor = 1;
    private final List<ZoomListener> zoomListeners;
    private boolean debug;

    /**
     * The interval is stored but the mapping works only in normalized [0, 1] coordinates.
     */
    public CartesianFisheyeZoom(BoundedInterval interval, boolean debug) {
        this.interval = interval;
        this.zoomListeners = new ArrayList<>();
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setZoomFactor(double zoomFactor) {
        // Caps the magnified lens at the full unit width: with size 0.25 and factor 8, the lens
        // would span 2, so the factor becomes 4 and the lens fills [0, 1].
        if (size * zoomFactor > 1) {
            // If size is 0 this branch is never taken, since 0 * factor is never above 1.
            this.zoomFactor = 1/size; // ignore zoom factor, instead zoom to the edge
        } else {
            this.zoomFactor = zoomFactor;
        }
        fireZoomChanged(new ZoomEvent(this, this));
    }

    public void setLensNormalized(double position, double size) {
        this.position = position;
        this.size = size;
        fireZoomChanged(new ZoomEvent(this, this));
    }

    @Override
    public double normalizedToZoomed(double normalized) {
        // A non-positive lens size means no lens, so the value passes through unchanged and
        // computeLensBounds is never reached.
        if (size <= 0) {
            return normalized; // nothing to do
        }

        final double[] bounds = computeLensBounds(position, size, zoomFactor);
        return warp(normalized, false, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    @Override
    public double zoomedToNormalized(double zoomed) {
        if (size <= 0) {
            return zoomed; // nothing to do
        }

        final double[] bounds = computeLensBounds(position, size, zoomFactor);
        // Swapping the from and to bounds turns the same warp into the inverse mapping.
        return warp(zoomed, true, bounds[2], bounds[3], bounds[0], bounds[1]); // invert x -> y
    }

    /**
     * Compute scaled bounds of the lens.
     *
     * @param position  center of lens
     * @param size      size of lens
     * @param zoomFactor zoom factor
     * @return lens bounds [fromMin, fromMax, toMin, toMax]
     */
    private static double[] computeLensBounds(final double position, final double size, final double zoomFactor) {
        // Worked example: position 0.5, size 0.2, zoomFactor 2 gives from [0.4, 0.6], scaled 0.5,
        // zoomedSize 0.4, to [0.3, 0.7], so the lens widens from 0.2 to 0.4 around the same
        // center.
        final double[] result = new double[4];
        final double fromMin = position - size / 2;
        final double fromMax = position + size / 2;

        // Dividing by 1 - size keeps the lens start proportional to the room left outside the
        // lens, so toMin stays within [0, 1 - zoomedSize]; size 1 divides by zero.
        final double scaled = fromMin / (1 - size);
        final double zoomedSize = size * zoomFactor;

        final double toMin = scaled * (1 - zoomedSize);
        final double toMax = toMin + zoomedSize;

        result[0] = fromMin;
        result[1] = fromMax;
        result[2] = toMin;
        result[3] = toMax;
        return result;
    }

    /**
     * Warps position x between two coordinates systems: (0, x1) and (x2, 1)
     * If {@code inverse}=true, the function represents an inverse mapping.
     * The mapping is done with a power law function.
     *
     * @param x                             The position to warp.
     * @param inverse                       True for applying an inverse mapping, false for a normal mapping.
     * @param x1                            Lens start
     * @param x2                            Lens end
     * @param y1                            Scaled lens start
     * @param y2                            Scaled lens end
     * @return The warped position coordinate.
     */
    private double warp(final double x, final boolean inverse, final double x1,
                        final double x2, final double y1, final double y2) {
        double result;

        // The inverse map uses the reciprocal exponent so that pow(pow(a, f), 1/f) returns a,
        // making zoomedToNormalized undo normalizedToZoomed.
        final double power = inverse ? 1 / zoomFactor : zoomFactor;

        // Outside the lens the power law compresses the context; inside it the map is linear, so
        // the two flanks meet the lens edges continuously at x1 and x2.
        if (x < x1) { // region [0, x1] -> [0, y1]
            // map to area [0,1]
            final double a = x / x1;

            // warp
            final double b = Math.pow(a, power);

            // map back to warp area
            result = b * y1;
        } else if (x > x2) { // region [x2, 1] -> [y2, 1]
            // map to area [0,1], mirrored so that the warp is anchored at 1
            final double a = 1 - (x - x2) / (1 - x2);

            // warp
            final double b = 1 - Math.pow(a, power);

            // map back to warp area
            result = b * (1 - y2) + y2;
        } else { // region [x1, x2] --> [y1, y2]
            // map to area [0,1]
            double a = (x - x1) / (x2 - x1);

            // map back to lens area
            result = a * (y2 - y1) + y1;
        }

        return result;
    }

    @Override
    public void addZoomListener(ZoomListener zoomListener) {
        zoomListeners.add(zoomListener);
    }

    @Override
    public void removeZoomListener(ZoomListener zoomListener) {
        this.zoomListeners.remove(zoomListener);
    }

    /**
     * Listeners are called in registration order; one added or removed from inside a callback
     * would change the list during iteration.
     */
    private void fireZoomChanged(final ZoomEvent zoomEvent) {
        for (final ZoomListener zoomListener : this.zoomListeners) {
            zoomListener.zoomChanged(zoomEvent);
        }
    }

    @Override
    public String toString() {
        return "CartesianFisheyeZoom (position world, size world, zoomfactor): " + this.position + ", " + this.size + ", " + this.zoomFactor;
    }
}
