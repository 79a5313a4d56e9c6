/*
 * Holds the pan position and scale of a zoomable view as an Observable. Each setter marks the
 * state changed only when the new value differs, so a later notifyObservers reaches observers only
 * if something changed. The two clamp helpers compute a scale without storing it.
 */
package unnamed;

import java.util.Observable;

public class ZoomState extends Observable {

    private float positionX;

    private float positionY;

    private float scale;


    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getScale() {
        return scale;
    }


    public void setPositionX(float value) {
        if (value != positionX) {
            positionX = value;
            setChanged();
        }
    }

    public void setPositionY(float value) {
        if (value != positionY) {
            positionY = value;
            setChanged();
        }
    }

    public void setScale(float value) {
        if (value != scale) {
            scale = value;
            setChanged();
        }
    }

    /**
     * The result never exceeds the current scale: scale 2 with multiplier 1.5 gives min(2, 3) = 2,
     * and with 0.5 gives 1.
     */
    public float clampZoomIn(float multiplier) {
        return Math.min(scale, scale * multiplier);
    }

    public float clampZoomOut(float multiplier) {
        return Math.min(scale, scale / multiplier);
    }

}
