package com.jalvedex.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Delegates held by weak reference, so a listener does not outlive its owner; get gives null for
 * one that is gone.
 */
public final class DelegateList<T> implements Iterable<T> {
	private final ArrayList<WeakReference<T>> refs;

	public DelegateList(int capacity) {
		refs = new ArrayList<WeakReference<T>>(capacity);
	}

	public DelegateList() {
		this(4);
	}

	public void add(T delegate) {
		refs.add(new WeakReference<T>(delegate));
	}

	public void addAll(DelegateList<T> other) {
		refs.addAll(other.refs);
	}

	public T get(int index) {
		return refs.get(index).get();
	}

	public int size() {
		return refs.size();
	}

	public boolean contains(Object delegate) {
		for (WeakReference<T> ref : refs)
			if (ref.get() == delegate)
				return true;
		return false;
	}

	public boolean remove(Object delegate) {
		for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext();)
			if (it.next().get() == delegate) {
				it.remove();
				return true;
			}
		return false;
	}

	/**
	 * Drops the delegates that are gone.
	 */
	public void trimGarbage() {
		for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext();)
			if (it.next().get() == null)
				it.remove();
	}

	public Iterator<T> iterator() {
		final Iterator<WeakReference<T>> it = refs.iterator();
		return new Iterator<T>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public T next() {
				return it.next().get();
			}

			public void remove() {
				it.remove();
			}
		};
	}
}
