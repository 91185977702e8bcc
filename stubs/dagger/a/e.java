// Stand-in for an obfuscated part of the bundled dependency-injection library, which no registry
// serves under this name: the null check of its generated code.
package dagger.a;

public final class e {

	public static <T> T a(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}
}
