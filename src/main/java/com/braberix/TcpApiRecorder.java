package com.braberix;

/**
 * The API Recorder for TCP traffic, plain or TLS: the program's start.
 */
public class TcpApiRecorder extends AbstractAPIRecorder {

    public TcpApiRecorder(String[] cliArgs) {
        super(cliArgs);
    }


    @Override
    protected String getLoggingName() {
        return "api-recorder";
    }

    @Override
    protected String getProgramName() {
        return "api-recorder";
    }

    @Override
    protected String getTrafficType() {
        return "tcp";
    }


    public static void main(String[] args) {
        int status = new TcpApiRecorder(args).start();
        if (status != 0) System.exit(status);
    }
}
