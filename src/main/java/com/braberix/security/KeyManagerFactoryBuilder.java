/*
 * Loads a JKS keystore, from a file path or a classpath resource as the KeyStoreConfig says, and
 * initializes a KeyManagerFactory of the platform's default algorithm with it. Both passwords must
 * be set: a null one fails at toCharArray with NullPointerException.
 */
package com.braberix.security;

import com.braberix.common.type.Builder;

import javax.net.ssl.KeyManagerFactory;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Builds a {@link KeyManagerFactory} over the key(s) of a Java KeyStore (JKS).
 */
public class KeyManagerFactoryBuilder implements Builder<KeyManagerFactory> {

    private static final String CLASSPATH_PREFIX = "classpath:";

    private final KeyStoreConfig mConfig;


    public KeyManagerFactoryBuilder(KeyStoreConfig config) {
        mConfig = config;
    }


    @Override
    public KeyManagerFactory build() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        // The stream is closed after load whether load succeeds or not; a wrong store password
        // makes load throw IOException.
        try (InputStream in = openKeyStore(mConfig.getKeyStoreFileSpec())) {
            keyStore.load(in, mConfig.getKeyStorePassword().toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key password is separate from the store password and may differ from it.
        factory.init(keyStore, mConfig.getKeyPassword().toCharArray());
        return factory;
    }


    private static InputStream openKeyStore(String fileSpec) throws IOException {
        if (fileSpec.startsWith(CLASSPATH_PREFIX)) {
            String name = fileSpec.substring(CLASSPATH_PREFIX.length());
            InputStream in = KeyManagerFactoryBuilder.class.getClassLoader().getResourceAsStream(name);
            // A missing resource gives null, turned here into FileNotFoundException so both kinds
            // of spec fail the same way; "classpath:braberix.jks" looks up "braberix.jks".
            if (in == null) throw new FileNotFoundException(name + " (not found on the classpath)");
            return in;
        }
        return new FileInputStream(fileSpec);
    }
}
