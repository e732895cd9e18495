/*
 * Wraps a TrackingLinkLoader in a FutureTask with a null result, so a priority work queue can
 * order queued loaders. compareTo defers to the loader's comparePriority, and a null other task
 * sorts after this one.
 */
package app.playtime;

import java.util.concurrent.FutureTask;

/**
 * Lets a priority queue order TrackingLinkLoader tasks by the loader's own priority.
 */
public final class LoaderFutureTask extends FutureTask implements Comparable {
	public final TrackingLinkLoader loaderTask;

	public LoaderFutureTask(final TrackingLinkLoader loaderTask) {
		super(loaderTask, null);
		this.loaderTask = loaderTask;
	}

	@Override
	public final int compareTo(final Object object) {
		final LoaderFutureTask futureLoaderTask = (LoaderFutureTask) object;
		if (futureLoaderTask == null) {
			return -1;
		}
		return this.loaderTask.comparePriority(futureLoaderTask.loaderTask);
	}

	@Override
	public final String toString() {
		return "FutureLoaderTask{" +
				"loaderTask=" + loaderTask +
				'}';
	}
}
