/*
 * Dagger scoped provider that calls the wrapped provider once and then returns the cached value;
 * it can also serve as a Lazy. a wraps a provider unless it is already one of these, and b returns
 * an existing Lazy unchanged.
 */
package dagger.a;

import dagger.Lazy;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class b<T> implements Lazy<T>, Provider<T> {
	/**
	 * The sentinel differs from any result, so even a null result counts as cached.
	 */
	private static final Object UNINITIALIZED = new Object();

	private volatile Object instance
			= UNINITIALIZED;
	private volatile Provider<T> provider;

	private b(Provider<T> provider) {
		assert provider != null;
		this.provider = provider;
	}

	public static <T> Provider<T> a(Provider<T> provider) {
		Preconditions.checkNotNull(provider);
		return (!(provider instanceof b))
				? new b<T>(provider)
				: provider;
	}

	public static <T> Lazy<T> b(Provider<T> provider) {
		return (provider instanceof Lazy)
				? (Lazy<T>) provider
				: new b<T>(Preconditions.checkNotNull(provider));
	}

	// Double-checked lazy initialization; the wrapped provider is released once the value is cached.
	@Override
	public T get() {
		Object result = instance;
		if (result == UNINITIALIZED) {
			synchronized (this) {
				result = instance;
				if (result == UNINITIALIZED) {
					result = provider.get();
					Object currentInstance = instance;
					// Catches a re-entrant provider.get that stored a different value first; the
					// same value is accepted.
					if (currentInstance != UNINITIALIZED
							&& currentInstance != result) {
						throw new IllegalStateException(
								"Scoped provider was invoked recursively "
										+ "returning different results: "
										+ currentInstance + " & " + result);
					}
					instance = result;
					provider = null;
				}
			}
		}
		return (T) result;
	}
}
