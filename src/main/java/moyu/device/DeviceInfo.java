/*
 * Static getters for device facts: language, telephony device id, OS release, model and brand.
 */
package moyu.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {
	/**
	 * Returns the default locale's language code, or an empty string if reading it throws.
	 */
	public static String getLanguage2() {
		String _language = "";
		try {
			_language= Locale.getDefault().getLanguage();
			return _language;
		} catch (Exception e) {
			return _language;
		}
	}
	
	/**
	 * Returns null when the telephony service is unavailable; otherwise returns whatever the
	 * telephony manager reports, which may itself be null.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			return telephonyManager.getDeviceId();
		}
		return null;
	}
	
	/**
	 * Falls back to an empty string on any exception, like the model and brand getters below.
	 */
	public static String getOsVersion() {
		String _release = "";
		try {
			_release= Build.VERSION.RELEASE;
			return _release;
		} catch (Exception e) {
			return _release;
		}
	}
	
	public static String getModel() {
		String _model = "";
		try {
			_model= Build.MODEL;
			return _model;
		} catch (Exception e) {
			return _model;
		}
	}

	public static String getBrand() {
		String _brand = "";
		try {
			_brand= Build.BRAND;
			return _brand;
		} catch (Exception e) {
			return _brand;
		}
	}
}
