/*
 * Stand-in for the camera scanner screen: returns at once the text that a run sets with
 * setScanText, in the extra "qcode" with RESULT_OK; with none set, the scan is cancelled.
 */
package com.zxing.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {
	private static String scanText;

	public static synchronized void setScanText(String text) {
		scanText = text;
	}

	private static synchronized String getScanText() {
		return scanText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getScanText();
		if (text != null) {
			Intent data = new Intent();
			data.putExtra("qcode", text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
