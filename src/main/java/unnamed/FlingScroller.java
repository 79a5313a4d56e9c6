/*
 * Computes a scroll position frame by frame. fling sets mode 1 and derives a duration and a total
 * distance from the velocity through a logarithmic deceleration model, then clamps the target to
 * the given bounds. Each computeScrollOffset call looks up the elapsed fraction in the static
 * SPLINE table and moves currX and currY along it; mode 0 instead runs the interpolator over
 * deltaX and deltaY. Callers call fling, then computeScrollOffset once per frame followed by
 * getCurrY until it returns false, and abortAnimation jumps straight to the end.
 */
package unnamed;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
    private static final float DECELERATION_RATE;
    private static final float[] SPLINE;
    /**
     * 0 for interpolated scrolls and 1 for flings; only fling changes it.
     */
    private int mode;
    private int startX;
    private int startY;
    private int finalX;
    private int minX;
    private int maxX;
    private int finalY;
    private int minY;
    private int maxY;
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private float initialVelocity;
    private float currVelocity;
    /**
     * Holds the fling's total distance in pixels times the sign of the velocity; since that
     * velocity comes from hypot, it is never negative.
     */
    private int signedVelocity;
    private final float ppi;
    private float flingDeceleration;
    private float friction;
    /**
     * Deceleration computed for friction 0.84, used with friction in the spline duration and
     * distance formulas.
     */
    private float splineFactor;
    /**
     * When true, a new fling in the running fling's direction adds the running velocity.
     */
    private boolean flywheel;
    private boolean finished;
    private final Interpolator interpolator;

    public FlingScroller(final Context context, final Interpolator interpolator, final boolean flywheel) {
        this.friction = ViewConfiguration.getScrollFriction();
        this.finished = true;
        if (interpolator == null) {
            this.interpolator = new FluidInterpolator();
        }
        else {
            this.interpolator = interpolator;
        }
        this.ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        this.flingDeceleration = this.computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
        this.splineFactor = this.computeDeceleration(0.84f);
    }

    public final void setFriction(final float friction) {
        this.flingDeceleration = this.computeDeceleration(friction);
        this.friction = friction;
    }

    private float computeDeceleration(final float friction) {
        // earth gravity in inches/s^2, scaled by pixels per inch
        return this.ppi * 386.0878f * friction;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public float getCurrVelocity() {
        if (this.mode == 1) {
            return this.currVelocity;
        }
        // Outside mode 1, the speed falls linearly from the start value, losing half the fling
        // deceleration per elapsed second.
        return this.initialVelocity - this.flingDeceleration * this.timePassed() / 2000.0f;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    /**
     * Returns true while moving, including on the call that reaches the end, and false only once
     * finished; read positions after each true.
     */
    public boolean computeScrollOffset() {
        if (this.finished) {
            return false;
        }
        final int timeElapsed = (int)(AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        if (timeElapsed < this.duration) {
            switch (this.mode) {
                case 0: {
                    final float x = this.interpolator.getInterpolation(timeElapsed * this.durationReciprocal);
                    this.currX = this.startX + Math.round(x * this.deltaX);
                    this.currY = this.startY + Math.round(x * this.deltaY);
                    break;
                }
                case 1: {
                    // Piecewise-linear lookup: at t = 0.374 the index is 37, the distance is
                    // SPLINE[37] plus 0.004 times the slope to SPLINE[38], and that slope is the
                    // velocity coefficient; index 100 means distance 1 and velocity 0.
                    final float t = (float)timeElapsed / this.duration;
                    final int index = (int)(100.0f * t);
                    float distanceCoef = 1.0f;
                    float velocityCoef = 0.0f;
                    if (index < 100) {
                        final float tInf = index / 100.0f;
                        final float tSup = (index + 1) / 100.0f;
                        final float dInf = FlingScroller.SPLINE[index];
                        final float dSup = FlingScroller.SPLINE[index + 1];
                        velocityCoef = (dSup - dInf) / (tSup - tInf);
                        distanceCoef = dInf + (t - tInf) * velocityCoef;
                    }
                    // Slope times total distance over duration gives pixels per millisecond, and
                    // the factor 1000 turns it into pixels per second.
                    this.currVelocity = velocityCoef * this.signedVelocity / this.duration * 1000.0f;
                    this.currX = this.startX + Math.round(distanceCoef * (this.finalX - this.startX));
                    this.currX = Math.min(this.currX, this.maxX);
                    this.currX = Math.max(this.currX, this.minX);
                    this.currY = this.startY + Math.round(distanceCoef * (this.finalY - this.startY));
                    this.currY = Math.min(this.currY, this.maxY);
                    this.currY = Math.max(this.currY, this.minY);
                    if (this.currX == this.finalX && this.currY == this.finalY) {
                        this.finished = true;
                        break;
                    }
                    break;
                }
            }
        }
        else {
            // Once the duration has passed, snaps to the target so rounding leaves no gap.
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        return true;
    }

    public void fling(final int startX, final int startY, int velocityX, int velocityY, final int minX, final int maxX, final int minY, final int maxY) {
        // Flywheel boost: the running speed is split along the old direction, and each axis
        // component is added only when both axes keep their sign.
        if (this.flywheel && !this.finished) {
            final float oldVel = this.getCurrVelocity();
            final float dx = (float)(this.finalX - this.startX);
            final float dy = (float)(this.finalY - this.startY);
            final float hyp = (float)Math.hypot(dx, dy);
            final float ndx = dx / hyp;
            final float ndy = dy / hyp;
            final float oldVelX = ndx * oldVel;
            final float oldVelY = ndy * oldVel;
            if (Math.signum((float)velocityX) == Math.signum(oldVelX) && Math.signum((float)velocityY) == Math.signum(oldVelY)) {
                velocityX = (int)(velocityX + oldVelX);
                velocityY = (int)(velocityY + oldVelY);
            }
        }
        this.mode = 1;
        this.finished = false;
        // A zero velocity makes the log in getSplineDeceleration negative infinity, so duration
        // and distance both become 0 and the next computeScrollOffset ends at the start; coeffX
        // and coeffY are then 1 only to avoid dividing by zero.
        final float velocity = (float)Math.hypot(velocityX, velocityY);
        this.initialVelocity = velocity;
        this.duration = this.getSplineFlingDuration(velocity);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        final float coeffX = (float)((velocity == 0.0f) ? 1.0 : (velocityX / velocity));
        final float coeffY = (float)((velocity == 0.0f) ? 1.0 : (velocityY / velocity));
        final double totalDistance = this.getSplineFlingDistance(velocity);
        this.signedVelocity = (int)(Math.signum(velocity) * totalDistance);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // The target is start plus the distance along each axis, clamped into [min, max]; a fling
        // that would pass maxY stops at maxY.
        this.finalX = startX + (int)Math.round(totalDistance * coeffX);
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);
        this.finalY = startY + (int)Math.round(totalDistance * coeffY);
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }

    private double getSplineDeceleration(final float velocity) {
        // Natural log of 0.35 times speed over friction times splineFactor; slow flings give a
        // negative value, which makes both duration and distance shorter.
        return Math.log(0.35f * Math.abs(velocity) / (this.friction * this.splineFactor));
    }

    private int getSplineFlingDuration(final float velocity) {
        final double l = this.getSplineDeceleration(velocity);
        final double decelMinusOne = FlingScroller.DECELERATION_RATE - 1.0;
        // Milliseconds are 1000 times exp(l / (DECELERATION_RATE - 1)): at density 3, friction
        // 0.015 and 4000 px/s, l is about -0.51 and the result about 686 ms.
        return (int)(1000.0 * Math.exp(l / decelMinusOne));
    }

    private double getSplineFlingDistance(final float velocity) {
        final double l = this.getSplineDeceleration(velocity);
        final double decelMinusOne = FlingScroller.DECELERATION_RATE - 1.0;
        // Friction times splineFactor times exp(l times about 1.736): the same 4000 px/s fling
        // travels about 961 pixels.
        return this.friction * this.splineFactor * Math.exp(FlingScroller.DECELERATION_RATE / decelMinusOne * l);
    }

    public void abortAnimation() {
        this.currX = this.finalX;
        this.currY = this.finalY;
        this.finished = true;
    }

    public int timePassed() {
        return (int)(AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }

    /**
     * Moves the target of an interpolated scroll and marks it unfinished; startTime is left as it
     * was.
     */
    public void setFinalY(final int y) {
        this.finalY = y;
        this.deltaY = (float)(this.finalY - this.startY);
        this.finished = false;
    }

    static {
        // About 2.358; its difference from 1 sets the exponents of the duration and distance
        // formulas.
        DECELERATION_RATE = (float)(Math.log(0.78) / Math.log(0.9));
        SPLINE = new float[101];
        float xMin = 0.0f;
        float yMin = 0.0f;
        // For each time step i/100, a bisection finds the parameter x whose first cubic equals
        // that time, and SPLINE[i] stores the second cubic at x, the distance fraction reached
        // then; xMin carries over because the solutions grow with i.
        for (int i = 0; i < 100; ++i) {
            float alpha = i / 100.0f;
            float xMax = 1.0f;
            float yMax;
            float x;
            float tx;
            float coef;
            while (true) {
                x = xMin + (xMax - xMin) / 2.0f;
                tx = x * 3.0f * (1.0f - x);
                coef = 1.0f - x;
                final float xEst = tx * (0.35000002f * x + 0.175f * coef) + x * x * x;
                if (Math.abs(xEst - alpha) < 1.0E-5) {
                    break;
                }
                if (xEst > alpha) {
                    xMax = x;
                }
                else {
                    xMin = x;
                }
            }
            FlingScroller.SPLINE[i] = tx * (coef * 0.5f + x) + x * x * x;
            yMax = 1.0f;
            while (true) {
                final float y = yMin + (yMax - yMin) / 2.0f;
                final float tyx = y * 3.0f * (1.0f - y);
                final float yEst = tyx * ((1.0f - y) * 0.5f + y) + y * y * y;
                if (Math.abs(yEst - alpha) < 1.0E-5) {
                    break;
                }
                if (yEst > alpha) {
                    yMax = y;
                }
                else {
                    yMin = y;
                }
            }
        }
        // Pins the table's end to full distance, so index 99 interpolates toward exactly 1.
        FlingScroller.SPLINE[100] = 1.0f;
    }

    /**
     * Default interpolator with a fast start and a long exponential tail, scaled so that input 1
     * maps to about 1.
     */
    static class FluidInterpolator implements Interpolator
    {
        private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
        private static final float VISCOUS_FLUID_OFFSET;

        /**
         * Input is stretched by 8; below 1 it follows x - (1 - e^-x), and above that an
         * exponential approach to 1 starting at 0.36787945, the first branch's value at x = 1, so
         * the curve is continuous.
         */
        private static float viscousFluid(float x) {
            x *= 8.0f;
            if (x < 1.0f) {
                x -= 1.0f - (float)Math.exp(-x);
            }
            else {
                final float start = 0.36787945f;
                x = 1.0f - (float)Math.exp(1.0f - x);
                x = start + x * (1.0f - start);
            }
            return x;
        }

        @Override
        public float getInterpolation(final float input) {
            final float interpolated = FluidInterpolator.VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            if (interpolated > 0.0f) {
                return interpolated + FluidInterpolator.VISCOUS_FLUID_OFFSET;
            }
            return interpolated;
        }

        static {
            // Adds back to every positive output whatever normalize times viscousFluid(1) misses
            // of 1 through float rounding.
            VISCOUS_FLUID_OFFSET = 1.0f - FluidInterpolator.VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);
        }
    }
}
