/*
 * Part of the backend stand-in (see Backend): friend groups, friends, friend requests, remarks, reports, the phone book.
 */
package backend;

final class ContactApi {

	private final Backend backend;

	ContactApi(Backend backend) {
		this.backend = backend;
	}
}
