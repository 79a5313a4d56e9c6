package unnamed;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Re-enables the given view once the countdown ends. The caller disables the view before starting,
 * and it stays disabled for the whole countdown.
 */
public class AddShelfCountdown extends CountDownTimer {

    private View view;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     * @param view              The view enabled again when the countdown finishes.
     */
    public AddShelfCountdown(long millisInFuture, long countDownInterval, View view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    /**
     * No per-tick work; only the end of the countdown changes anything.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
    }
}
