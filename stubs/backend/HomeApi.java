/*
 * Part of the backend stand-in (see Backend): home messages, the love pen, positions and people nearby, test push.
 */
package backend;

final class HomeApi {

	private final Backend backend;

	HomeApi(Backend backend) {
		this.backend = backend;
	}
}
