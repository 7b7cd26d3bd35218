/*
 * Collects a directory, prefix, suffix and extension through chained setters, each of which
 * returns this same builder so the calls can be strung together.
 */
package com.braberix.recorder;

import java.io.File;

class FileSpecBuilder {

    // ========================================== Data Members =====================================

    String mDirectory = null;
    String mPrefix = null;
    String mSuffix = null;
    String mExtension = null;


    // ========================================= Constructors ======================================

    public FileSpecBuilder() {
    }


    // ============================================= Methods =======================================

    public FileSpecBuilder directory(String directory) {
        // Null is stored as an empty string here and in prefix() and suffix(); extension() keeps
        // its argument unchanged, null included.
        mDirectory = (directory != null) ? directory : "";
        return this;
    }


    public FileSpecBuilder prefix(String prefix) {
        mPrefix = (prefix != null) ? prefix : "";
        return this;
    }


    public FileSpecBuilder suffix(String suffix) {
        mSuffix = (suffix != null) ? suffix : "";
        return this;
    }


    public FileSpecBuilder extension(String extension) {
        mExtension = extension;
        return this;
    }


    public File build() {
        // Always returns null.
        return null;
    }

}
