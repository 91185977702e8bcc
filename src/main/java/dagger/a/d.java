package dagger.a;

import dagger.MembersInjector;

public final class d {
	@SuppressWarnings("unchecked")
	public static <T> MembersInjector<T> a() {
		return (MembersInjector<T>) a_2.INSTANCE;
	}

	public static <T> T a(MembersInjector<T> membersInjector, T instance) {
		membersInjector.injectMembers(instance);
		return instance;
	}

	private static enum a_2 implements MembersInjector<Object> {
		INSTANCE;

		@Override
		public void injectMembers(Object instance) {
			e.a(instance);
		}
	}
}
