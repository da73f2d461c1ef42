/*
 * Part of the backend stand-in (see Backend): attendance records, sign-ins, roll calls, reports and their export.
 */
package backend;

final class AttendanceApi {

	private final Backend backend;

	AttendanceApi(Backend backend) {
		this.backend = backend;
	}
}
