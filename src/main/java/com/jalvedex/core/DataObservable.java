package com.jalvedex.core;

/**
 * Data whose observers hear when it changes.
 */
public class DataObservable {
	public interface DataObserver {
		void onDataStateChanged(DataObservable data);
	}

	private final DelegateList<DataObserver> observers = new DelegateList<DataObserver>();

	public synchronized void addObserver(DataObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public void fireDataStateChanged() {
		DelegateList<DataObserver> list = new DelegateList<DataObserver>();
		synchronized (this) {
			observers.trimGarbage();
			list.addAll(observers);
		}
		for (DataObserver observer : list)
			if (observer != null)
				observer.onDataStateChanged(this);
	}
}
