/*
 * Duration provider that returns the same millisecond value for every page, direction and
 * container, ignoring all its arguments.
 */
package unnamed;

import android.widget.FrameLayout;

public class FixedDuration implements ReadDurationProvider
{
    private final long durationMs;
    
    public FixedDuration(final long durationMs) {
        this.durationMs = durationMs;
    }
    
    @Override
    public long getDuration(final FrameLayout container, final int pageIndex, final int totalPages, final int direction) {
        return this.durationMs;
    }
}
