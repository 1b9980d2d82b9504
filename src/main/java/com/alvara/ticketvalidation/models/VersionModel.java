/*
 * Parses version text of the form major.minor.sub.revision, with an optional "-commit" suffix,
 * into numeric parts and orders two versions by those parts. The constructor stores the raw string
 * and fills the fields. compareTo first uses the string for a quick equality check, then compares
 * the numbers from major down to revision.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionModel implements Comparable<VersionModel>, Serializable {

    @SerializedName("versionString")
    public String versionString;

    @SerializedName("majorVersion")
    public int majorVersion;

    @SerializedName("minorVersion")
    public int minorVersion;

    @SerializedName("subVersion")
    public int subVersion;

    @SerializedName("revision")
    public int revision;

    @SerializedName("commit")
    public String commit;

    /**
     * An empty string yields all zeros and empty strings. A null argument throws
     * NullPointerException at length().
     */
    public VersionModel(String version) {
        if(version.length() > 0) {
            distributeVersion(version);
        } else {
            versionString = "";
            majorVersion = 0;
            minorVersion = 0;
            subVersion = 0;
            revision = 0;
            commit = "";
        }
    }

    private void distributeVersion(String version) {
        versionString = version;
        String raw = version;

        if(version.contains("-")) {
            int index = version.indexOf("-");
            commit = version.substring(index + 1);
            raw = version.substring(0, index);
        }

        String[] split = raw.split("\\.");
        if(split.length > 0) majorVersion = Integer.parseInt(split[0]);
        if(split.length > 1) minorVersion = Integer.parseInt(split[1]);
        if(split.length > 2) subVersion = Integer.parseInt(split[2]);
        if(split.length > 3) revision = Integer.parseInt(split[3]);
    }

    @Override
    public int compareTo(VersionModel vm) {
        // Strings that differ but have equal numbers, such as two builds with different commits,
        // still fall through to 0 at the end.
        if(versionString.equals(vm.versionString)) return 0;
        if(majorVersion < vm.majorVersion) return -1;
        else if(majorVersion > vm.majorVersion) return 1;
        // Parts compare as integers, so "1.10" ranks above "1.2" because 10 > 2.
        if(minorVersion < vm.minorVersion) return -1;
        else if(minorVersion > vm.minorVersion) return 1;
        if(subVersion < vm.subVersion) return -1;
        else if(subVersion > vm.subVersion) return 1;
        if(revision < vm.revision) return -1;
        else if(revision > vm.revision) return 1;
        return 0;
    }
}
