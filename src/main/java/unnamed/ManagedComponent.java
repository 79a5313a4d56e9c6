/*
 * Base for components started and stopped through a shared running flag. start only calls onStart
 * when the component is not running, and stop only calls onStop when it is, so repeated calls do
 * nothing. The flag is set before the hook runs.
 */
package unnamed;

import android.os.Handler;

public abstract class ManagedComponent {
	public volatile boolean running;

	public abstract String getName();

	public abstract void onStart(Handler handler);

	public abstract void onStop();

	public final void start(Handler handler) {
		if (!this.running) {
			this.running = true;
			onStart(handler);
			// status text is built but never output
			new StringBuilder().append(getName()).append(" [startup]");
		}
	}

	public final void stop() {
		if (this.running) {
			this.running = false;
			onStop();
			new StringBuilder().append(getName()).append(" [shutdown]");
		}
	}
}
