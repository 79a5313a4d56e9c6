/*
 * Takes a snapshot of a circular progress button's enabled flag and progress so they can be put
 * back later; recordProgress refreshes only the progress.
 */
package unnamed;

import com.evrotia.bookv4.circle_button.CircularProgressButton;

public class ProgressButtonState {
    private boolean enabled;
    private int progress;

    public ProgressButtonState(CircularProgressButton btn) {
        enabled = btn.isEnabled();
        progress = btn.getProgress();
    }

    public void recordProgress(CircularProgressButton btn) {
        progress = btn.getProgress();
    }

    /// Getters
    public boolean getEnabled() {
        return enabled;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * At most one value is restored per call: progress if it differs, otherwise the enabled flag.
     */
    public void restoreState(CircularProgressButton btn) {
        if (btn.getProgress() != getProgress()) {
            btn.setProgress(getProgress());
        } else if (btn.isEnabled() != getEnabled()) {
            btn.setEnabled(getEnabled());
        }
    }
}
