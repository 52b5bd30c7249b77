package com.selravel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the audio CDN (its host can't be reached): serves the mp3 files under a folder on 127.0.0.1,
 * "audio-bible/kjv/1/1.mp3" being the file kjv/1/1.mp3 of the folder. Point the app at it by putting
 * {@link #getBaseUrl()} in the setting "audio_base_url" (SharedPrefs.getGlobalPrefs()).
 */
public class AudioFileServer {

    private final File root;
    private HttpServer server;

    public AudioFileServer(File root) {
        this.root = root;
    }

    public AudioFileServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio-bible/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath().substring("/audio-bible/".length()));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        });
        server.start();
        return this;
    }

    /** The base the app's audio urls are built on, e.g. http://127.0.0.1:PORT/audio-bible/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/audio-bible/";
    }

    public void stop() {
        server.stop(0);
    }
}
