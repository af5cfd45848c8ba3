/*
 * Gathers device and app facts (identifiers, MAC address, installed user apps, a hardware and SIM
 * summary, the app version) through one lazily created shared instance. The instance reads the
 * application context once, at construction, and the methods that use the `context` field depend
 * on that stored value. The IMEI, SIM and storage methods fetch the application context again on
 * every call. Many getters catch their own exceptions and fall back to a fixed string or `false`,
 * so their callers get a value instead of an exception.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.obvalin.bidaai.MintsApplication
import com.obvalin.bidaai.utils.AndroidIdUtils
import com.obvalin.bidaai.utils.MemoryInfo
import com.obvalin.bidaai.utils.SimUtils
import com.obvalin.bidaai.utils.StorageUtils
import app.json.JsonUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * The constructor is private, so instances come only from `getInstance`.
 */
class DeviceInfo private constructor() {
  /**
   * 实例创建时间
   */
  private val creationTime = SystemClock.elapsedRealtime()

  /**
   * 上下文
   */
  private var context: Context? = null
  /**
   * Accepts files whose name is "cpu" followed only by digits, using `isCpuDirectory`.
   */
  private val cpuDirFilter = FileFilter { isCpuDirectory(it) }

  companion object {
    private var instance: DeviceInfo? = null

    /**
     * The first call creates the instance. Every later call returns that same object.
     */
    fun getInstance(): DeviceInfo {
      if (instance == null) {
        instance = DeviceInfo()
      }
      return instance!!
    }

    /**
     * For example, "cpu0" and "cpu12" pass, and "cpufreq" fails at 'f'. A bare "cpu" passes
     * because the digit loop runs over an empty range.
     */
    private fun isCpuDirectory(file: File): Boolean {
      val name = file.name
      if (name.startsWith("cpu")) {
        for (i in 3 until name.length) {
          if (name[i] < '0' || name[i] > '9') {
            return false
          }
        }
        return true
      }
      return false
    }
  }

  /**
   * The context is captured only here. If no application context exists yet, `context` stays null
   * for this instance's whole life.
   */
  init {
    initContext()
  }

  /**
   * This is the path for API levels below M. It uppercases with the English locale so the hex
   * letters don't change under locale-specific case rules. It returns the placeholder when there
   * is no context or no connection info.
   */
  private fun getWifiMacAddress(): String {
    val marshmallowMacAddress = "02:00:00:00:00:00"
    var result = marshmallowMacAddress
    try {
      val context: Context = context ?: return marshmallowMacAddress
      val wifiMan = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
      val wifiInfo = try {
        wifiMan.connectionInfo
      } catch (e: Exception) {
        null
      } ?: return marshmallowMacAddress

      result = wifiInfo.macAddress
      if (!TextUtils.isEmpty(result)) {
        result = result.uppercase(Locale.ENGLISH)
      }
    } catch (e: Exception) {
    }
    return result
  }

  /**
   * Returns the first line of the wlan0 sysfs address file as is. On an IOException it returns the
   * placeholder.
   */
  private fun getMacFromSysFile(): String {
    return try {
      BufferedReader(FileReader(File("/sys/class/net/wlan0/address"))).use { it.readLine() }
    } catch (e: IOException) {
      e.printStackTrace()
      "02:00:00:00:00:00"
    }
  }

  /**
   * Matches the interface named wlan0, ignoring case, and formats each byte as two uppercase hex
   * digits followed by a colon. For bytes 0x0A and 0xFF this gives "0A:FF:", and the trailing
   * colon is then removed. A null hardware address returns an empty string. If there is no wlan0
   * interface, it returns the placeholder.
   */
  private fun getMacFromInterfaces(): String {
    try {
      val all: MutableList<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
      for (nif in all) {
        if (!nif.name.equals("wlan0", ignoreCase = true)) continue
        val macBytes = nif.hardwareAddress ?: return ""
        val macBuilder = StringBuilder()
        for (b in macBytes) {
          macBuilder.append(String.format("%02X:", b))
        }
        // The guard keeps an empty byte array from causing a delete on an empty builder. In that
        // case the result is an empty string.
        if (macBuilder.isNotEmpty()) {
          macBuilder.deleteCharAt(macBuilder.length - 1)
        }
        return macBuilder.toString()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return "02:00:00:00:00:00"
  }

  private fun initContext() {
    context = MintsApplication.getAppContext()
  }

  /**
   * 获取andriodId
   *
   * @return String
   */
  fun getAndroidId(): String {
    val androidId: String? = AndroidIdUtils.getAndroidId(context)
    // A null or empty id from AndroidIdUtils becomes "unknow".
    return if (TextUtils.isEmpty(androidId)) {
      "unknow"
    } else {
      androidId!!
    }
  }


  /**
   * 获取已安装的 APP
   *
   * @return String
   */
  fun getInstalledAppsJson(): String {
    // Produces a JSON list of maps with the keys appName and appPkg, serialized by JsonUtils. Any
    // exception while listing or converting makes the whole result an empty string.
    return try {
      val appList: MutableList<Map<String, String>> = ArrayList()
      val mainIntent = Intent(Intent.ACTION_MAIN, null)
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
      val packages = context!!.packageManager.getInstalledPackages(0)
      for (i in packages.indices) {
        val packageInfo = packages[i]
        val applicationInfo = packageInfo.applicationInfo
        // 非系统应用
        if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
          val map: MutableMap<String, String> = HashMap()
          map["appName"] = applicationInfo.loadLabel(context!!.packageManager) as String
          map["appPkg"] = packageInfo.packageName
          // An entry is skipped when its label or its package name equals this id. Its map is
          // built first and then discarded.
          if (TextUtils.equals(
              "com.obvalin.scanner.stzj",
              applicationInfo.loadLabel(context!!.packageManager) as String
            ) || TextUtils.equals(packageInfo.packageName, "com.obvalin.scanner.stzj")
          ) {
            continue
          }
          appList.add(map)
        }
      }
      JsonUtils.toJson(appList)
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
      ""
    }
  }

  /**
   * 获取手机品牌
   *
   * @return String
   */
  fun getBrand(): String {
    return Build.BRAND
  }

  /**
   * 获取 iMei
   *
   * @return String
   */
  fun getImei(): String {
    var imei = ""
    try {
      // If reading the device id throws, the Android id is used instead. If that also throws, the
      // result is an empty string.
      imei = (MintsApplication.getAppContext().getSystemService(
        Context.TELEPHONY_SERVICE
      ) as TelephonyManager).deviceId
    } catch (e: Exception) {
      try {
        imei = AndroidIdUtils.getAndroidId(MintsApplication.getAppContext())
      } catch (e1: java.lang.Exception) {
        e1.printStackTrace()
      }
      e.printStackTrace()
    }
    return imei
  }

  /**
   * 获取 MacAddr
   *
   * @return String
   */
  fun getMacAddress(): String {
    try {
      val sdkVer = Build.VERSION.SDK_INT
      // The branches cover every API level: below M, then M up to but not including N, then N and
      // above. So the final return is reached only through an exception.
      when {
        //android6.0以下
        sdkVer < Build.VERSION_CODES.M -> {
          return getWifiMacAddress()
        }
        //android6.0时
        sdkVer in Build.VERSION_CODES.M until Build.VERSION_CODES.N -> {
          return getMacFromSysFile()
        }
        //ANDROID7.0以上版本
        sdkVer >= Build.VERSION_CODES.N -> {
          return getMacFromInterfaces()
        }
      }
    } catch (e: Exception) {
    }
    return "02:00:00:00:00:00"
  }

  /**
   * 获取手机型号
   *
   * @return String
   */
  fun getModel(): String {
    return Build.MODEL
  }

  /**
   * 获取设备描述
   *
   * @return String
   */
  fun getDeviceDescription(): String {
    // Joins the parts with spaces. For brand "X", model "Y", memory "M" and storage "S", it gives
    // "X Y M+S " followed by the SIM text.
    return getBrand() + " " + getModel() + " " + getMemorySize() + "+" + getStorageSize() + " " + getSimInfo()
  }

  /**
   * 获取系统版本
   *
   * @return String
   */
  fun getOsVersion(): String {
    return Build.VERSION.RELEASE
  }

  /**
   * 获取sim信息
   */
  fun getSimInfo(): String {
    // Appends slot 0 and then slot 1. Each slot adds an operator name or "未插卡". If slot 0 reports
    // "unknown", the default operator name is used and `hasViewSimInfo` is set. A later "unknown"
    // from slot 1 is then appended unchanged, so the default name appears at most once. An
    // exception returns whatever was built before it.
    var hasViewSimInfo = false
    val simInfoBuilder = StringBuilder("")
    try {
      val hasSim0 = SimUtils.isSimInserted(MintsApplication.getAppContext(), 0)
      val hasSim1 = SimUtils.isSimInserted(MintsApplication.getAppContext(), 1)
      if (hasSim0) {
        val operator0: String? = SimUtils.getOperatorName(MintsApplication.getAppContext(), 0)
        if (TextUtils.equals(operator0, "unknown")) {
          hasViewSimInfo = true
          simInfoBuilder.append(SimUtils.getDefaultOperatorName(MintsApplication.getAppContext()) + " ")
        } else {
          simInfoBuilder.append("$operator0 ")
        }
      } else {
        simInfoBuilder.append("未插卡 ")
      }
      if (hasSim1) {
        var operator1: String? = SimUtils.getOperatorName(MintsApplication.getAppContext(), 1)
        if (TextUtils.equals(operator1, "unknown") && !hasViewSimInfo) {
          operator1 = SimUtils.getDefaultOperatorName(MintsApplication.getAppContext()).toString() + " "
        }
        simInfoBuilder.append(operator1)
      } else {
        simInfoBuilder.append("未插卡")
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return simInfoBuilder.toString()
  }

  /**
   * 获取内存大小
   *
   * @return String
   */
  fun getMemorySize(): String {
    return MemoryInfo.totalMemory
  }

  /**
   * 获取储存空间大小
   *
   * @return String
   */
  fun getStorageSize(): String {
    return StorageUtils.getTotalStorageSize(MintsApplication.getAppContext())
  }

  /**
   * 获取APP VersionName
   * @return String
   */
  fun getAppVersionName(): String {
    // 获取packagemanager的实例
    try {
      // Only NameNotFoundException falls through to "1.0.0". Other exceptions, such as a null
      // `context`, reach the caller.
      val packageManager: PackageManager = this.context!!.packageManager
      // getPackageName()是当前应用的包名，0表示不附加标志
      val packInfo: PackageInfo = packageManager.getPackageInfo(this!!.context!!.packageName, 0)
      return packInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
    return "1.0.0"
  }

  /**
   * 是否为鸿蒙os
   *
   * @return boolean
   */
  val isHarmonyOs: Boolean
    get() {
      try {
        // Looks up the vendor BuildEx class by reflection and invokes its `getOsBrand`. The result
        // is true only when that call returns exactly "harmony". If the class or method is
        // missing, the exception is caught and the result is false.
        val buildExClass = Class.forName("com.huawei.system.BuildEx")
        val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
        return "harmony" == osBrand
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
      return false
    }
}
