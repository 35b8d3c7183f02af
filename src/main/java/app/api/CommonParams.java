/*
 * Builds the shared query string appended to backend requests. buildQueryString gathers locale,
 * package, device model, a device UUID from DeviceId, SIM operator codes, app version, ad source
 * and the session media type. Each helper falls back to null or -1 instead of throwing. Values are
 * joined without URL encoding, so callers replace spaces themselves.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.util.bundle.BundleUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 构造请求后台公共查询参数
 */
public class CommonParams {

	/**
	 * @return 构建查询字符串
	 */
	public static String buildQueryString(Context ctx) {
		String strMcc = null;
		String strMnc = null;
		try {

			// A SIM operator such as "31026" splits into mcc "310" and mnc "26". A null or shorter
			// string throws here, the empty catch swallows it, and each missing part is appended
			// as the text "null".
			String simOperator = getSimOperator(ctx);

			strMcc = simOperator.substring(0, 3);
			strMnc = simOperator.substring(3, 5);

		} catch (Exception e) {

		}
		StringBuilder sb = new StringBuilder();
		sb.append("country=" + Locale.getDefault().getCountry());//地区
		sb.append("&lang=" + Locale.getDefault().getLanguage());//语言
		sb.append("&package=" + ctx.getPackageName());//包名
		sb.append("&model=" + Build.MODEL);//型号
		// A null UUID from getDeviceUuid is appended as the text "null".
		sb.append("&uuid=" + getDeviceUuid(ctx)+"");//设备uuid
		sb.append("&mcc=" + strMcc);//国家编号
		sb.append("&mnc=" + strMnc);//运营商
		sb.append("&version=" + getVersionCode(ctx));//int版本号
		sb.append("&versionname=" + getVersionName(ctx));//字符串版本号
		sb.append("&ad_user=" + BundleUtils.getAdSource(ctx));//来源
		sb.append("&media_type=" + AppSession.getInstance().getMediaType());//媒体类型

		return sb.toString();
	}
	
	/**
	 * 获取SIM信息
	 */
	public static String getSimOperator(Context context) {
		String simOperator = null;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simOperator;
	}
	
	/**
	 * 获取deviceId
	 */
	public static UUID getDeviceUuid(Context context) {
		UUID uuid = null;
		try {
			uuid = new DeviceId(context).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}
	
	/**
	 * 获得应用的VersionCode
	 */
	public static int getVersionCode(Context ctx) {
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			return info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// -1 stands in the query string for a version code that could not be read.
			return -1;
		}
	}
	/**
	 * 获得应用的VersionName
	 */
	public static String getVersionName(Context ctx) {
		String version = null;
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
