package com.braberix.launcher;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * A launcher's admin server: an HTTP server on the host and port of its {@link AdminServerConfig}. A stop
 * request that carries the config's key stops the launchable, then the admin server, then the VM when the
 * config's exit-VM flag is set; one with a wrong or no key is refused with 403.
 */
class AdminServer {

    private static final Class<?> CLASS = AdminServer.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    private static final String STOP_PATH = "/stop";
    private static final String KEY_HEADER = "X-Admin-Key";

    private final AdminServerConfig mConfig;
    private final Launchable mLaunchable;
    private HttpServer mServer = null;


    AdminServer(AdminServerConfig config, Launchable launchable) {
        mConfig = config;
        mLaunchable = launchable;
    }


    void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(mConfig.getHost(), mConfig.getPort()), 0);
        mServer.createContext(STOP_PATH, this::handleStop);
        mServer.start();
        if (LOGGER.isInfoEnabled()) LOGGER.info(CLASS_NAME + ".start(): " + "admin server listening on "
                + mConfig.getHost() + ":" + mConfig.getPort());
    }


    private void handleStop(HttpExchange exchange) throws IOException {
        boolean authorized = mConfig.getAuthKey().equals(exchange.getRequestHeaders().getFirst(KEY_HEADER));
        exchange.sendResponseHeaders(authorized ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_FORBIDDEN, -1);
        exchange.close();
        if (authorized) {
            // Not on the server's own thread, which stopping the server waits for.
            new Thread(this::stop, "admin-stop").start();
        }
        else {
            LOGGER.error(CLASS_NAME + ".handleStop(HttpExchange): " + "stop request refused: wrong or no key");
        }
    }


    private void stop() {
        mLaunchable.stop();
        mServer.stop(0);
        if (mConfig.isExitVmFlag()) System.exit(0);
    }


    /**
     * Sends a stop request with the config's key to the admin server of the config's host and port.
     *
     * @return the HTTP status of the answer
     * @throws IOException if no admin server answers
     */
    static int sendStop(AdminServerConfig config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http", config.getHost(), config.getPort(), STOP_PATH).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty(KEY_HEADER, config.getAuthKey());
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
