/*
 * Turns touches on a view into changes of a ZoomState: one finger moves its position, a two-finger
 * pinch changes its scale, and observers are notified after each change. The last finger position
 * and finger distance are kept between events, so setViewport must be called before the first
 * touch.
 */
package unnamed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener {

    public enum GestureMode {PAN, ZOOM}
    private GestureMode mode = GestureMode.PAN;

    private float lastX, lastY;
    private ZoomState viewport;
    private float startSpan;

    public void setViewport(ZoomState val) {
        viewport = val;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        float x, y;
        int action = e.getAction();
        int count = e.getPointerCount();
        //Replay the current action and figure out how the PAN or one of the pinch actions
        //will change the status of the Zoom State, and if appropriate redraw the canvas
        //Single Touch uses the Pan Gesture
        if (count==1) {
            x = e.getX();
            y = e.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float normalisedDeltaXPosition;
                    float normalisedDeltaYPosition;
                    // Movement is a fraction of view size, subtracted so content follows the
                    // finger: a 100-pixel drag right on a 500-pixel view lowers X by 0.2.
                    normalisedDeltaXPosition = (x-lastX)/v.getWidth();
                    normalisedDeltaYPosition = (y-lastY)/v.getHeight();
                    viewport.setPositionX(viewport.getPositionX() - normalisedDeltaXPosition);
                    viewport.setPositionY(viewport.getPositionY() - normalisedDeltaYPosition);
                    viewport.notifyObservers();
                    lastX = x;
                    lastY= y;
                    break;
                default:
                    // do nothing
            }
        }
        //Double Touch uses the Pinch Gesture
        if (count==2) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    float span = distance(e.getX(0),
                            e.getX(1),
                            e.getY(0),
                            e.getY(1));
                    double base = 20;
                    // Relative change in finger distance since the last move; scale is multiplied
                    // by 5 to this power, so 200 to 220 pixels gives 0.1 and a factor of about
                    // 1.17.
                    double spanDiff = (span - startSpan) / startSpan;
                    double scale = Math.pow(base,spanDiff);
                    Log.d("Gap",String.valueOf((float)scale));
                    viewport.setScale(viewport.getScale()*(float)Math.pow(base/4,spanDiff));
                    viewport.notifyObservers();
                    // Measured from the previous move, so steps compound over a pinch.
                    startSpan = span;
                    break;
                // getAction() is not masked, so these combined values match a pointer going down
                // at index 0 or 1.
                case MotionEvent.ACTION_POINTER_1_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    startSpan = distance(e.getX(0),
                            e.getX(1),
                            e.getY(0),
                            e.getY(1));
                    break;
                // When one of two fingers lifts, the pan start moves to the other finger so the
                // next move does not jump.
                case MotionEvent.ACTION_POINTER_1_UP:
                    lastX = e.getX(1);
                    lastY = e.getY(1);
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    lastX = e.getX(0);
                    lastY = e.getY(0);
                    break;
            }
        }
        // Every event is consumed, which keeps later move events arriving after the first down.
        return true;
    }

    private float distance (float x0,float x1,float y0,float y1) {
       return (float) Math.pow( (Math.pow((double)(x0 - x1),2) + Math.pow((double)(y0 - y1),2)),0.5);
    }
}
