/*
 * Dagger factory for lj.a_2. Every get builds a new instance and passes it through d.a, which runs
 * the stored members injector and returns it, so instances are never shared.
 */
package com.vungle.publisher;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ll
		implements Factory<lj.a_2> {
	private final MembersInjector<lj.a_2> membersInjector;

	public ll(MembersInjector<lj.a_2> membersInjector) {
		assert membersInjector != null;
		this.membersInjector = membersInjector;
	}

	public static Factory<lj.a_2> a(
			MembersInjector<lj.a_2> membersInjector) {
		return new ll(membersInjector);
	}

	// Creates a new instance and injects its members.
	public lj.a_2 a() {
		return dagger.a.d.a(
				membersInjector, new lj.a_2());
	}

	@Override
	public lj.a_2 get() {
		return a();
	}
}
