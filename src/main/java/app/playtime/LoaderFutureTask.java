package app.playtime;

import java.util.concurrent.FutureTask;

/**
 * Lets a priority queue order JsBridge tasks by the bridge's own priority.
 */
public final class LoaderFutureTask extends FutureTask implements Comparable {
	public final JsBridge loaderTask;

	public LoaderFutureTask(final JsBridge loaderTask) {
		super(loaderTask, null);
		this.loaderTask = loaderTask;
	}

	@Override
	public final int compareTo(final Object object) {
		final LoaderFutureTask futureLoaderTask = (LoaderFutureTask) object;
		// This task sorts before a null.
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
