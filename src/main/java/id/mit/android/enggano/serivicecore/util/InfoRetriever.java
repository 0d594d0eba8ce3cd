/*
 * Gathers device facts into an ordered string map: API level, manufacturer, model, brand, app
 * version, security patch, screen size and density, and fingerprint state. getDeviceInfo returns
 * only what buildDeviceInfo collects; its later calls to getDeviceIds and getIpAddress add nothing
 * to the map, though getDeviceIds can still trigger a phone-state permission request. Several
 * helpers cast the Context to Activity, so callers must pass an Activity or get a
 * ClassCastException.
 */
package id.mit.android.enggano.serivicecore.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.READ_PHONE_STATE;

public class InfoRetriever {
  private static Map<String, String> infoCache = new LinkedHashMap<>();
  /**
   * Request code handed to requestPermissions; the Activity's permission-result callback receives
   * it back to identify this request.
   */
  protected static final int REQ_CODE_PERMISSIONS = 1;

  public static Map<String, String> getDeviceInfo(@NonNull Context context) {
    Map<String, String> deviceInfo = buildDeviceInfo(context);
    getDeviceIds(context);
    getIpAddress(context, true);
    return deviceInfo;
  }

  /**
   * Returns slot 0 then slot 1 identifiers; either may be null, and both are null when
   * READ_PHONE_STATE is not granted.
   */
  private static String[] getDeviceIds(@NonNull Context context) {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String imei1 = null;
    String imei2 = null;
    if (hasPhoneStatePermission(context)) {
      // From Android O the per-slot getImei or getMeid is chosen by phone type; a phone type that
      // is neither GSM nor CDMA leaves both null.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
          imei1 = telephonyManager.getImei(0);
          imei2 = telephonyManager.getImei(1);
        } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
          imei1 = telephonyManager.getMeid(0);
          imei2 = telephonyManager.getMeid(1);
        }
      } else {
        try {
          // Below O, getDeviceId(int) is looked up by reflection so that slot 0 and slot 1 can be
          // read separately.
          Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
          Method method = clazz.getMethod("getDeviceId", int.class);
          imei1 = (String) method.invoke(telephonyManager, 0);
          imei2 = (String) method.invoke(telephonyManager, 1);
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
          imei1 = telephonyManager.getDeviceId();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
          imei1 = telephonyManager.getDeviceId();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
          imei1 = telephonyManager.getDeviceId();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
          imei1 = telephonyManager.getDeviceId();
        }
      }

    }
    return new String[] {imei1, imei2};
  }

  private static Map<String, String> buildDeviceInfo(@NonNull Context context) {
    Map<String, String> data = new LinkedHashMap<>();
    data.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
    data.put("manufacture", Build.MANUFACTURER);
    data.put("model", Build.MODEL);
    data.put("brand", Build.BRAND);
    try {
      data.put("apk_version", context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // SECURITY_PATCH exists only from API 23, so the key is omitted on older devices.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      data.put("security_patch", Build.VERSION.SECURITY_PATCH);
    }

    data.put("screen_size", getScreenSize(context));
    data.put("screen_density", getScreenDensity(context));
    data.put("fingerprint_support", getFingerprintSupport(context));

    return data;
  }

  /**
   * Checks for hardware first, so enrolment is read only when a sensor is present.
   */
  private static String getFingerprintSupport(@NonNull Context context) {
    FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
    if (!fingerprintManager.isHardwareDetected()) {
      return "Not Supported";
    } else {
      if (!fingerprintManager.hasEnrolledFingerprints()) {
        return "Not enrolled";
      }
      return "Ready";
    }
  }

  private static String getScreenDensity(@NonNull Context context) {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    float xdpi = displaymetrics.xdpi;
    float ydpi = displaymetrics.ydpi;

    // Joins horizontal and vertical dots per inch, e.g. 420.0f and 420.0f give "420.0x420.0".
    return String.valueOf(xdpi) + "x" + String.valueOf(ydpi);
  }

  private static String getScreenSize(@NonNull Context context) {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int height = displaymetrics.heightPixels;
    int width = displaymetrics.widthPixels;

    // Height comes first, so a 1080-wide, 1920-tall display gives "1920x1080".
    return String.valueOf(height) + "x" + String.valueOf(width);
  }

  /**
   * Returns the first non-loopback address of the requested family across all interfaces, or an
   * empty string when none matches or enumeration throws SocketException.
   */
  private static String getIpAddress(@NonNull Context context, boolean useIpv4) {
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface intf : interfaces) {
        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
        for (InetAddress addr : addrs) {
          if (!addr.isLoopbackAddress()) {
            String sAddr = addr.getHostAddress();
            // A colon appears only in IPv6 text, so its absence marks IPv4.
            boolean isIPv4 = sAddr.indexOf(':') < 0;

            if (useIpv4) {
              if (isIPv4) return sAddr;
            } else {
              if (!isIPv4) {
                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                // Zone removal plus uppercasing turns "fe80::1%wlan0" into "FE80::1".
                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
              }
            }
          }
        }
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Reports the current grant state; when it is missing, an asynchronous permission request also
   * starts, so this call still returns false and only a later call can see the grant.
   */
  private static boolean hasPhoneStatePermission(@NonNull Context context) {
    boolean hasPermission = ActivityCompat.checkSelfPermission(context, READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED;
    if (!hasPermission) {
      ActivityCompat.requestPermissions((Activity) context, new String[] {READ_PHONE_STATE},
          REQ_CODE_PERMISSIONS);
    }
    return hasPermission;
  }
}
