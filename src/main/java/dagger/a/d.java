/*
 * Dagger helpers. a() returns a shared injector that only rejects a null instance, and a(injector,
 * instance) injects the members and returns the same object.
 */
package dagger.a;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

public final class d {
	@SuppressWarnings("unchecked")
	public static <T> MembersInjector<T> a() {
		return (MembersInjector<T>) NoOpMembersInjector.INSTANCE;
	}

	public static <T> T a(MembersInjector<T> membersInjector, T instance) {
		membersInjector.injectMembers(instance);
		return instance;
	}

	private static enum NoOpMembersInjector implements MembersInjector<Object> {
		INSTANCE;

		@Override
		public void injectMembers(Object instance) {
			Preconditions.checkNotNull(instance);
		}
	}
}
