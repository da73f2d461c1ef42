/*
 * Part of the backend stand-in (see Backend): the user's own profile, phone, e-mail and QQ binding, settings, feedback, function intro, time line.
 */
package backend;

final class MeApi {

	private final Backend backend;

	MeApi(Backend backend) {
		this.backend = backend;
	}
}
