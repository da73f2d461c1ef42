/*
 * Part of the backend stand-in (see Backend): approval requests, approvers' decisions and opinions.
 */
package backend;

final class ApprovalApi {

	private final Backend backend;

	ApprovalApi(Backend backend) {
		this.backend = backend;
	}
}
