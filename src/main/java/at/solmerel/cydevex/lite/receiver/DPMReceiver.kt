package at.solmerel.cydevex.lite.receiver

import android.app.admin.DeviceAdminReceiver

/**
 * The app's device-admin component (res/xml/device_admin.xml). While the app is device or profile
 * owner, StartupTask blocks its uninstall through it; as a plain device admin it can't be
 * uninstalled before the admin is turned off.
 */
class DPMReceiver : DeviceAdminReceiver()
