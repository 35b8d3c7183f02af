/*
 * Produces a stable per-installation UUID, computed once per process into a static field and
 * stored in private preferences so later runs reuse it. The first run derives it from the Android
 * ID, falls back to the telephony device id and then to a random UUID, and writes a source digit
 * over the UUID's first character. Callers construct an instance and then read getDeviceId().
 */
package app.api;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/*
 * 用来生成每台android手机唯一的设备唯一ID
 */
public class DeviceId {

    public static UUID deviceUuid;
    /**
     * Source digit: "1" for Android ID, "2" for telephony id, "3" for random. It stays "0" when
     * the id is loaded from preferences in this process.
     */
    public static String idSource="0";

    public DeviceId(Context context) {
        if (deviceUuid == null) {
            synchronized (DeviceId.class) {
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(
                            "device_id", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);

                    // A stored id already carries its source digit, so it is parsed back
                    // unchanged.
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        deviceUuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        try {
                            // One specific Android ID value is treated as unusable and sends the
                            // code to the telephony id instead.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                idSource="1";
                                deviceUuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));

                            } else {
                            	if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
									// Without the phone-state permission nothing is set or stored,
									// so getDeviceId() returns null and the next construction
									// tries again.
									return;
								}
                                final String deviceId = ((TelephonyManager) context
                                        .getSystemService(Context.TELEPHONY_SERVICE))
                                        .getDeviceId();
                                if (deviceId != null
                                        && !("0123456789abcdef".equals(deviceId
                                        .toLowerCase()))
                                        && !("000000000000000"
                                                .equals(deviceId.toLowerCase()))) {
                                    idSource="2";
                                    deviceUuid = UUID.nameUUIDFromBytes(deviceId
                                            .getBytes("utf8"));

                                }else{
                                    idSource="3";
                                    deviceUuid = UUID.randomUUID();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            idSource="3";
                            deviceUuid = UUID.randomUUID();
                        } finally {
                            // Without phone-state permission the try returns with no id to mark.
                            if (deviceUuid != null) {
                                // Swaps the first hex character for the source digit. For example,
                                // "a1b2c3d4-..." with source "1" becomes "11b2c3d4-...".
                                // UUID.fromString still accepts it because the digit is valid hex.
                                deviceUuid=UUID.fromString(idSource+deviceUuid.toString().substring(1));
                            }
                        }
                        // commit() writes synchronously, so the id is saved before the constructor
                        // returns.
                        prefs.edit()
                                .putString("device_id", deviceUuid.toString())
                                .commit();

                    }
                }
            }
        }
    }

    public UUID getDeviceId() {
        if (deviceUuid == null) {
            Log.e("getMessage ", "uuid is null");
        } else {
            Log.d("getMessage", "------>获取的设备ID号为："+deviceUuid.toString());
        }
        return deviceUuid;
    }
}
