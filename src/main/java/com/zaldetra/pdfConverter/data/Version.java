/*
 * Holds a three-part numeric version, parses it from text and compares versions part by part,
 * major first. The parse method returns null instead of throwing when the text does not give three
 * integers. The equals, hashCode and toString methods all work on the same three-int array.
 */
package com.zaldetra.pdfConverter.data;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;

import java.util.Arrays;

public class Version {
    /**
     * Used only by parse, which fills the zero-initialised array itself.
     */
    private Version() {
    }

    private final int[] versionNumbers = new int[3];

    public Version(int major, int minor, int patch) {
        versionNumbers[0] = major;
        versionNumbers[1] = minor;
        versionNumbers[2] = patch;
    }

    public static Version parse(String versionStr) {
        // The text first passes through StringUtils.getVersionStr; split takes a regex, so the dot
        // must be escaped.
        versionStr = StringUtils.getVersionStr(versionStr);
        String[] vs = versionStr.split("\\.");
        if (vs.length != 3) {
            try {
                throw new Exception("parse version error");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        Version version = new Version();
        for (int i = 0; i < 3; i++) {
            String v = vs[i];
            if (!OtherUtils.tryParseInt(v)) {
                try {
                    throw new Exception("parse version error");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            int number = Integer.parseInt(v);
            version.versionNumbers[i] = number;
        }
        return version;
    }

    /**
     * Returns true only when then is strictly higher. For 1.2.3 against 1.3.0, the major parts
     * tie, then 2 < 3 returns true. Equal versions fall through to false, and a null argument
     * gives false.
     */
    public boolean isNewVersion(Version then) {
        if (then == null) return false;
        for (int j = 0; j < versionNumbers.length; j++) {
            if (versionNumbers[j] < then.versionNumbers[j]) {
                return true;
            }
            // a higher leading component means "then" is older
            if (versionNumbers[j] > then.versionNumbers[j]) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the live array, so writing to it changes this version's equals, hashCode and
     * toString.
     */
    public int[] getVersionNumbers() {
        return versionNumbers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Version version = (Version) o;
        return Arrays.equals(versionNumbers, version.versionNumbers);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(versionNumbers);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < versionNumbers.length; i++) {
            if (i != versionNumbers.length - 1) {
                s.append(versionNumbers[i]).append(".");
            } else {
                s.append(versionNumbers[i]);
            }
        }
        return s.toString();
    }
}
