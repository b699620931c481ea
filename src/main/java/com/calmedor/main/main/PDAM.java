package com.calmedor.main.main;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin (force-lock) that the keypad screens check before they lock the device.
 */
public class PDAM extends DeviceAdminReceiver {
}
