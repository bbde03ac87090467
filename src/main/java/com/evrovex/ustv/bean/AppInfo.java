/*
 * Simple holder pairing a package name with an application name, both set by the constructor.
 */
package com.evrovex.ustv.bean;

/**
 * 软件信息实体类
 */

public class AppInfo {
    public String packageName;
    public String applicationName;

    public AppInfo(String pkgName, String appName) {
        packageName = pkgName;
        applicationName = appName;
    }
}
