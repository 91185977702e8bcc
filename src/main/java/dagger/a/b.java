package dagger.a;

import dagger.Lazy;

import javax.inject.Provider;

public final class b<T> implements Lazy<T>, Provider<T> {
	private static final Object b = new Object();

	private volatile Object d
			= b;
	private volatile Provider<T> c;

	private b(Provider<T> provider) {
		assert provider != null;
		this.c = provider;
	}

	public static <T> Provider<T> a(Provider<T> provider) {
		e.a(provider);
		return (!(provider instanceof b))
				? new b<T>(provider)
				: provider;
	}

	public static <T> Lazy<T> b(Provider<T> provider) {
		return (provider instanceof Lazy)
				? (Lazy<T>) provider
				: new b<T>(e.a(provider));
	}

	// Double-checked lazy initialization; the wrapped provider is released once the value is cached.
	@Override
	public T get() {
		Object result = d;
		if (result == b) {
			synchronized (this) {
				result = d;
				if (result == b) {
					result = c.get();
					Object currentInstance = d;
					if (currentInstance != b
							&& currentInstance != result) {
						throw new IllegalStateException(
								"Scoped provider was invoked recursively "
										+ "returning different results: "
										+ currentInstance + " & " + result);
					}
					d = result;
					c = null;
				}
			}
		}
		return (T) result;
	}
}
