/*
 * Push message whose content is an AttendanceRecordClass, with no extra fields.
 */
package cn.obsabex.entity;

public class PushTeacherRollCall extends PushMessage<AttendanceRecordClass> {
	private static final long serialVersionUID = 7105773533555042191L;
	
}
