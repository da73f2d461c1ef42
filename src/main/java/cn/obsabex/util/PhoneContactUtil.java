/*
 * Reads the phone's contacts (name and number) through the ContentResolver: the contacts
 * provider's phone rows and the SIM card's entries. Spaces, dashes and the +86 prefix are taken out
 * of numbers.
 */
package cn.obsabex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cn.obsabex.entity.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public final class PhoneContactUtil {

	private static final Uri SIM_URI = Uri.parse("content://icc/adn");

	private PhoneContactUtil() {
	}

	/** 手机通讯录 */
	public static List<PhoneContact> getPhoneContacts(Context context) {
		return read(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER);
	}

	/** SIM卡通讯录 */
	public static List<PhoneContact> getSIMContacts(Context context) {
		return read(context, SIM_URI, "name", "number");
	}

	private static List<PhoneContact> read(Context context, Uri uri, String nameCol, String numCol) {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		Cursor c = context.getContentResolver().query(uri, new String[] { nameCol, numCol },
				null, null, null);
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				String num = c.getString(1);
				if (num == null) {
					continue;
				}
				PhoneContact contact = new PhoneContact();
				contact.setName(c.getString(0));
				contact.setPhoneNum(num.replace(" ", "").replace("-", "").replace("+86", ""));
				list.add(contact);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
