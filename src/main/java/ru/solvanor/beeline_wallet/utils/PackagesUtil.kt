/*
 * Reports whether a package name is installed by scanning the installed applications list and
 * comparing names, stopping at the first match.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object PackagesUtil {
    fun isPackageExisted(context: Context, targetPackage:String): Boolean {
        val pManager: PackageManager = context.packageManager
        val packages: List<ApplicationInfo> = pManager.getInstalledApplications(0)
        packages.forEach {
            if (it.packageName == targetPackage)
                return true
        }
        return false
    }
}
