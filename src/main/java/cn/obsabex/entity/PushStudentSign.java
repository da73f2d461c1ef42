/*
 * Push message whose content is an AttendanceRecord, with no extra fields.
 */
package cn.obsabex.entity;

public class PushStudentSign extends PushMessage<AttendanceRecord> {
	private static final long serialVersionUID = 6654251152109360442L;
	
}
