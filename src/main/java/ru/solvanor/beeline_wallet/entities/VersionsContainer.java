/*
 * Compares dotted version strings numerically, part by part. It then reports whether any listed
 * version is newer than a given one, either in general or with the force-update flag set. Every
 * query first sorts the public list in place, which changes the field itself.
 */
package ru.solvanor.beeline_wallet.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionsContainer {

    public List<AppVersion> versions = new ArrayList<>();

    private static int versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        // Equal parts are compared as text. "1.02" and "1.2" therefore differ at index 1, and the
        // numeric step then finds them equal. Every part must be an integer, or Integer.valueOf
        // throws.
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            // For "1.10" against "1.9", 10 is compared with 9, giving 1, so 1.10 counts as newer
            // even though plain text order would say otherwise.
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    private static boolean versionGreater(String versionBefore, String versionAfter) {
        // Strict comparison: a listed version equal to versionAfter is not greater.
        return versionCompare(versionBefore, versionAfter) > 0;
    }

    public String lastVersion() {
        // An empty list gives an empty string. Otherwise the last element after the ascending sort
        // is the highest version.
        return !versions.isEmpty() ? sortedVersions().get(versions.size()-1).version : "";
    }

    public boolean needForceUpdate(String oldVersion) {
        for (AppVersion v : sortedVersions()) {
            // True as soon as any newer entry has forceUpdate set. For installed 1.2 with entries
            // 1.3 (no force) and 1.4 (force), the result is true.
            if (versionGreater(v.version, oldVersion) && v.forceUpdate) {
                return true;
            }
        }
        return false;
    }

    public boolean needSoftUpdate(String oldVersion) {
        for (AppVersion v : sortedVersions()) {
            // Any newer entry is enough, whatever its force flag; an equal or older version alone
            // gives false.
            if (versionGreater(v.version, oldVersion)) {
                return true;
            }
        }
        return false;
    }

    public List<AppVersion> sortedVersions() {
        // Sorts the shared list in place and returns that same list, so later readers of versions
        // see it reordered.
        Collections.sort(versions, (v1, v2) -> versionCompare(v1.version, v2.version));
        return versions;
    }
}
