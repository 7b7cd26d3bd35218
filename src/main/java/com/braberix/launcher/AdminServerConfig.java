package com.braberix.launcher;

/**
 * Where a launcher's admin server listens, the key that it asks for, and whether the VM exits once
 * the launcher has been stopped through it.
 */
public class AdminServerConfig {

    private String mHost = null;
    private int mPort = -1;
    private String mAuthKey = null;
    private boolean mExitVmFlag = false;


    public String getHost() { return mHost; }

    public void setHost(String host) { mHost = host; }

    public int getPort() { return mPort; }

    public void setPort(int port) { mPort = port; }

    public String getAuthKey() { return mAuthKey; }

    public void setAuthKey(String authKey) { mAuthKey = authKey; }

    public boolean isExitVmFlag() { return mExitVmFlag; }

    public void setExitVmFlag(boolean exitVmFlag) { mExitVmFlag = exitVmFlag; }
}
