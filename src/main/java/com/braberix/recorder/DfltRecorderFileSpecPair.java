package com.braberix.recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generate log files name in the following pattern:
 *   {timestamp}-{uniqueId}{-inp or -out}.rec
 *
 * timestamp : yyyyMMddHHmmss of the current date
 * uniqueId  : long    = System.nanoTime
 */
public class DfltRecorderFileSpecPair implements BidirectionalTrafficFileRecorderBase.FileSpecPair {

    // ==================================== Data Members =======================================

    /**
     * Return a new unique id.
     */
    protected static synchronized long getUniqueId() {
        // Synchronized on the class, so callers across all instances are serialized.
        return System.nanoTime();
    }

    private String mDirectory = null;
    private String mFileNameBase = null;


    // ==================================== Constructors ========================================

    public DfltRecorderFileSpecPair(String directory) {
        mDirectory = directory;
    }


    // ===================================== Methods ============================================

    @Override
    public final void reset() {
        // Clearing the base makes the next file spec request generate a new one.
        mFileNameBase = null;  // if null, a new base will be generated
    }


    /**
     * A factory method for generating a default file-base for the inbound/outbound
     * traffic filenames. Subclasses may choose to override this method to perform a custom logic.
     * @return a filename (without the leading path) for traffic logs
     */
    protected String fileNameBase() {
        // Generate file name base: {timestamp}-{uniqueId}
        long uniqueId = getUniqueId();

        // A new SimpleDateFormat per call, because that class is not thread-safe. The result is
        // the 14-digit local time, a dash and the nanoTime value, e.g. "{14 digits}-123456789".
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return timestamp + "-" + uniqueId;
    }


    /**
     * The base is cached until reset(), so inbound and outbound names differ only in infix. For
     * example, base B gives "B-inp.rec" and "B-out.rec".
     */
    private File buildFileSpec(String prefix, String infix, String extension) {
        // if a new base is required, generate it and store it for reuse
        if (mFileNameBase == null) {
            mFileNameBase = fileNameBase();
        }

        // Generate file name : prefix + base + {-inp or -out } + "." + extension
        String fileName = prefix + mFileNameBase + infix + "." + extension;

        // With a null directory, File uses the file name alone, which resolves against the working
        // directory.
        return new File(mDirectory, fileName);
    }


    @Override
    public File inboundFileSpec() {
        return buildFileSpec("", "-inp", "rec");
    }


    @Override
    public File outboundFileSpec() {
        return buildFileSpec("", "-out", "rec");
    }

}
