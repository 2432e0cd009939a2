/*
 * Gathers device and network details as strings: manufacturer, model, location, MAC and IP
 * address, device and subscriber ids, operator name, phone number and OS version. getInstance
 * keeps one shared instance and caches a TelephonyManager from the first Context passed. The id,
 * operator, phone-number and location getters read that cached manager, so getInstance must run
 * before them. Most getters return an empty string rather than null when the platform gives
 * nothing.
 */
package app.payment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

	public static DeviceInfo instance;
	public static TelephonyManager telephonyManager;

	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return instance;
	}

	public String getPlaceholder() {
		return "";
	}

	// 厂商型号
	public String getManufacturer() {
		// Spaces are removed, so a manufacturer reported as "Foo Bar" becomes "FooBar"; getModel
		// does the same.
		return Build.MANUFACTURER.replace(" ", "");
	}

	// 地理经纬度。格式：latitude=维度坐标;longitude=经度坐标
	public String getLocation(Context context) {
		double latitude = 0.0d;
		double longitude = 0.0d;
		String locationStr = "";

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 获取GPS信息
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (locationGps != null) {
				latitude = locationGps.getLatitude();
				longitude = locationGps.getLongitude();
			}
		}
		// 从基站获取地理位置
		if (latitude == 0.0d || longitude == 0.0d) {
			Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (locationNetwork != null) {
				latitude = locationNetwork.getLatitude();
				longitude = locationNetwork.getLongitude();
			}
		}

		// With no fix, cell tower ids are used instead; lac and cellId stay 0 when there is no
		// subscriber id or matching cell location, giving "lac=0;cellId=0".
		if (latitude != 0.0d && longitude != 0.0d) {
			locationStr = "latitude=" + latitude + ";longitude=" + longitude;
		} else {
			int lac = 0;
			int cellId = 0;
			TelephonyManager phoneManager;
			phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// 中国移动和中国联通获取LAC、CID的方式
			String operator = telephonyManager.getSubscriberId();
			if (operator != null) {
				CellLocation cellLocation = phoneManager.getCellLocation();
				// GSM ids are read only for the subscriber prefixes also listed in
				// getOperatorName; when that branch does not apply, a CDMA location is read
				// whatever the prefix.
				if ((operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46001")) && cellLocation instanceof GsmCellLocation) {
					GsmCellLocation location = (GsmCellLocation) cellLocation;
					lac = location.getLac();
					cellId = location.getCid();
				} else if (cellLocation instanceof CdmaCellLocation) {
					CdmaCellLocation location = (CdmaCellLocation) cellLocation;
					lac = location.getNetworkId();
					cellId = location.getBaseStationId();
					cellId /= 16;
				}
			}
			locationStr = "lac=" + lac + ";cellId=" + cellId;
		}

		return locationStr;
	}

	// 终端型号
	public String getModel() {
		return Build.MODEL.replace(" ", "");
	}

	// 设备MAC地址
	public String getMacAddress(Context context) {
		String macAddress = "";

		WifiManager wifiMan = null;
		WifiInfo wifiInfo = null;
		try {
			wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = (wifiMan == null) ? null : wifiMan.getConnectionInfo();

			// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; any exception
			// while querying gives an empty string.
			if (wifiInfo != null && (!TextUtils.isEmpty(wifiInfo.getMacAddress()))) {
				macAddress = (wifiInfo.getMacAddress().replace(":", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return macAddress;
	}

	// 获取手机系统时间，精确到毫秒
	public long getTimeMillis() {
		return System.currentTimeMillis();
	}

	// 预留字段
	public String getReserved(Context context) {
		return "";
	}

	// 用户唯一表示：IMEI、MEID和ESN（移动电话国际身份码（International Mobile Equipment IdentityIMEI）、
	// 硬件手机识别码（ Mobile EquipMent Identifier，MEID）、电子序列号（Electronic Serial Number，ESN））
	public String getDeviceId() {
		if (telephonyManager.getDeviceId() == null) {
			return "";
		}

		return telephonyManager.getDeviceId();
	}

	// 签约用户唯一标识 如IMSI
	public String getSubscriberId() {
		if (telephonyManager.getSubscriberId() == null) {
			return "";
		}

		return telephonyManager.getSubscriberId();
	}

	// 客户端IP地址
	public String getIpAddress() throws SocketException {
		// Returns the first non-loopback address over all interfaces, IPv4 or IPv6 depending on
		// enumeration order, or an empty string when none exists.
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					return inetAddress.getHostAddress().toString();
				}
			}
		}

		return "";
	}

	// 运营商名称
	public String getOperatorName() {
		String providersName = "";
		String operator = telephonyManager.getSubscriberId();
		// Maps the subscriber id prefix to a fixed operator name; an unknown prefix or a null id
		// gives an empty string.
		if (operator != null) {
			if (operator.startsWith("46000")) {
				providersName = "中国移动";

				return providersName;
			}

			if (operator.startsWith("46002")) {
				providersName = "中国移动";

				return providersName;
			}

			if (operator.startsWith("46001")) {
				providersName = "中国联通";

				return providersName;
			}

			if (operator.startsWith("46003")) {
				providersName = "中国电信";

				return providersName;
			}
		}

		return providersName;
	}

	// 手机号码
	public String getPhoneNumber() {
		// An unavailable line number yields an empty string, not null.
		if (telephonyManager.getLine1Number() == null) {
			return "";
		}

		return telephonyManager.getLine1Number();
	}

	// 操作系统版本
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

}
