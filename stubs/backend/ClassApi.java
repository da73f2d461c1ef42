/*
 * Part of the backend stand-in (see Backend): schools, classes, members, join, invite and exit requests, managers.
 */
package backend;

final class ClassApi {

	private final Backend backend;

	ClassApi(Backend backend) {
		this.backend = backend;
	}
}
