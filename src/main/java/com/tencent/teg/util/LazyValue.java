package com.tencent.teg.util;

/**
 * Automatic initializing class.
 * <p>Subclass automatically initializes when firstly calls the {@link #get(Object)} method.
 *
 */
public abstract class LazyValue<T, P> {
	/**
	 * Volatile so the double-checked read in get sees a fully built value.
	 */
	private volatile T value;

	/**
	 * Initializes and returns the value
	 * @param param
	 * @return
	 */
	protected abstract T create(P param);

	/**
	 * Gets the the initialized value
	 * @param param
	 * @return T
	 */
	public final T get(P param) {
		// A null result from create is not cached, so create runs again on the next call.
		if (value == null) {
			synchronized (this) {
				if (value == null) {
					value = create(param);
				}
			}
		}

		return value;
	}

}
