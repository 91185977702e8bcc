// Stand-in for an obfuscated class of a bundled ad network library, which no registry serves
// under this name: the injected type that the factory ll creates.
package com.vungle.publisher;

public class lj {

	public static class a_2 {
	}
}
