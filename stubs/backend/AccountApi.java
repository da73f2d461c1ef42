/*
 * Part of the backend stand-in (see Backend): register, log in (account and QQ), complete the profile, find and change the password, log out, version.
 */
package backend;

final class AccountApi {

	private final Backend backend;

	AccountApi(Backend backend) {
		this.backend = backend;
	}
}
