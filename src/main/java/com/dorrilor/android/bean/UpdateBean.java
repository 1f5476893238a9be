/*
 * Update information, read-only: version name, log, download address and force flag.
 */
package com.dorrilor.android.bean;

public class UpdateBean {
    private String version;
    /**
     * The only int here, so a missing value reads as 0 rather than null.
     */
    private int version_code;
    private String version_log;
    private String download_url;
    /**
     * is_force_update is a raw string, not a boolean.
     */
    private String is_force_update;

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_log() {
        return version_log;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getIs_force_update() {
        return is_force_update;
    }
}
