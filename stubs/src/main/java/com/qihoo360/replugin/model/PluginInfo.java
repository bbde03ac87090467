// Stand-in for the RePlugin plugin host, which no registry serves: a plugin recorded as installed.
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final String mName;
    private final String mPath;

    public PluginInfo(String name, String path) {
        mName = name;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }
}
