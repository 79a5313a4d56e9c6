/*
 * Defers loading a fragment's content until its view exists and it is visible to the user.
 * Whichever of onResume or setUserVisibleHint first sees that state calls showData. isInit is then
 * cleared, so the load does not repeat until onViewCreated or setInit(true) sets it again.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.view.View;

import unnamed.BaseTask;

public abstract class BaseFragment extends ProgressFragment {

	private boolean isInit;
	private boolean isCreated;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isInit = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() && isInit && isCreated) {
			isInit = false;
			showData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint of true that arrives before onCreate finds isCreated false, so the load waits for
		// onResume.
		if (isVisibleToUser && isInit && isCreated) {
			isInit = false;
			showData();
		}
	}

	protected abstract void showData();
	
	protected void cancelAsyncTask(BaseTask... tasks) {
		for (BaseTask baseTask : tasks) {
			if (baseTask != null && !baseTask.isCancelled()) {
				baseTask.cancel(true);
			}
		}
	}

	protected void setInit(boolean isInit) {
		this.isInit = isInit;
	}
	
}
