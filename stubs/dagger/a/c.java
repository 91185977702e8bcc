// Stand-in for an obfuscated part of the bundled dependency-injection library, which no registry
// serves under this name: the factory type, a Provider of new instances.
package dagger.a;

import javax.inject.Provider;

public interface c<T> extends Provider<T> {
}
