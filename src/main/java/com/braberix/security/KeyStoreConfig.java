package com.braberix.security;

/**
 * Where a Java KeyStore is and the passwords that open it and its key. A file spec of the form
 * {@code classpath:NAME} names a resource on the classpath; any other is a file path.
 */
public class KeyStoreConfig {

    private String mKeyStoreFileSpec = null;
    private String mKeyStorePassword = null;
    private String mKeyPassword = null;


    public String getKeyStoreFileSpec() { return mKeyStoreFileSpec; }

    public void setKeyStoreFileSpec(String keyStoreFileSpec) { mKeyStoreFileSpec = keyStoreFileSpec; }

    public String getKeyStorePassword() { return mKeyStorePassword; }

    public void setKeyStorePassword(String keyStorePassword) { mKeyStorePassword = keyStorePassword; }

    public String getKeyPassword() { return mKeyPassword; }

    public void setKeyPassword(String keyPassword) { mKeyPassword = keyPassword; }
}
