package com.vungle.publisher;

import dagger.MembersInjector;

public final class ll
		implements dagger.a.c {
	private final MembersInjector<lj.a_2> b;

	public ll(MembersInjector<lj.a_2> membersInjector) {
		assert membersInjector != null;
		this.b = membersInjector;
	}

	public static dagger.a.c<lj.a_2> a(
			MembersInjector<lj.a_2> membersInjector) {
		return new ll(membersInjector);
	}

	// Creates a new instance and injects its members.
	public lj.a_2 a() {
		return dagger.a.d.a(
				b, new lj.a_2());
	}

	@Override
	public Object get() {
		return a();
	}
}
