package com.danikula.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import com.danikula.videocache.file.FileNameGenerator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not served by any registry).
 * A proxy on 127.0.0.1: a request for a url is answered from its cache file when that file is whole;
 * otherwise the url is fetched, streamed to the client and written into the cache directory, and the
 * listeners registered for the url hear (on the main thread) the percent cached so far and, at the end,
 * 100 with the finished file. Only the members the app calls are here.
 */
public class HttpProxyCacheServer {

    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;
    private final ServerSocket serverSocket;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> fetching = ConcurrentHashMap.newKeySet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpProxyCacheServer(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        try {
            serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("The cache proxy could not open its port", e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "video-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address to play: the cache file when the url is cached whole, else the proxy's url for it. */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return cacheFile(url).getAbsolutePath();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /** The cache file of a url: the generator's name, else the hex MD5 of the url with the extension of its path. */
    private File cacheFile(String url) {
        if (fileNameGenerator != null) {
            return new File(cacheDir, fileNameGenerator.generate(url));
        }
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return new File(cacheDir, hex + extension);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "video-cache-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            long offset = 0;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("range:")) {
                    String range = header.substring(header.indexOf('=') + 1).trim();
                    offset = Long.parseLong(range.substring(0, range.indexOf('-')));
                }
            }
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            OutputStream out = socket.getOutputStream();
            File cached = cacheFile(url);
            if (cached.exists()) {
                serveFile(cached, offset, out);
            } else {
                fetch(url, offset, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        writeHeaders(out, offset > 0 ? "206 Partial Content" : "200 OK", length - offset, offset, length);
        try (InputStream source = new FileInputStream(file)) {
            source.skip(offset);
            copy(source, out, null, 0, 0, null);
        }
    }

    /**
     * Streams the url to the client. A request from the start, with no other fetch of that url running, also
     * fills the cache: the fetch goes on to the end even when the client leaves, then the file is completed.
     */
    private void fetch(String url, long offset, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = connection.getResponseCode();
        if (code != 200 && code != 206) {
            out.write(("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            connection.disconnect();
            return;
        }
        long length = connection.getContentLengthLong();
        long total = length < 0 ? -1 : length + (code == 206 ? offset : 0);
        writeHeaders(out, code == 206 ? "206 Partial Content" : "200 OK", length, code == 206 ? offset : 0, total);
        boolean caching = offset == 0 && code == 200 && fetching.add(url);
        try (InputStream source = connection.getInputStream()) {
            if (!caching) {
                copy(source, out, null, 0, 0, null);
                return;
            }
            File cached = cacheFile(url);
            File partial = new File(cached.getPath() + ".download");
            cacheDir.mkdirs();
            boolean whole;
            try (OutputStream cache = new FileOutputStream(partial)) {
                long written = copy(source, out, cache, length, 0, url);
                whole = length < 0 || written == length;
            }
            if (whole && partial.renameTo(cached)) {
                notifyListeners(cached, url, 100);
            } else {
                partial.delete();
            }
        } finally {
            if (caching) {
                fetching.remove(url);
            }
            connection.disconnect();
        }
    }

    /** Copies source to the client and the cache; a client that goes away no longer gets bytes. */
    private long copy(InputStream source, OutputStream client, OutputStream cache, long length, int lastPercent, String url) throws IOException {
        byte[] buffer = new byte[8192];
        long written = 0;
        boolean clientOpen = true;
        for (int read = source.read(buffer); read != -1; read = source.read(buffer)) {
            if (cache != null) {
                cache.write(buffer, 0, read);
            }
            written += read;
            if (clientOpen) {
                try {
                    client.write(buffer, 0, read);
                } catch (IOException e) {
                    clientOpen = false;
                    if (cache == null) {
                        return written;
                    }
                }
            }
            if (cache != null && length > 0) {
                int percent = (int) (written * 100 / length);
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    notifyListeners(new File(cacheFile(url).getPath() + ".download"), url, percent);
                }
            }
        }
        if (clientOpen) {
            client.flush();
        }
        return written;
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    private static void writeHeaders(OutputStream out, String status, long length, long offset, long total) throws IOException {
        StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        if (offset > 0 && total > 0) {
            headers.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                return line.toString().trim();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString().trim();
    }

    public static final class Builder {
        private final Context context;
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder cacheDirectory(File file) {
            this.cacheDirectory = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            // The stub sets no size limit and never deletes cached files, unlike the library,
            // whose builder by default caps the cache at 512 MB and removes the least recently
            // used files.
            return new HttpProxyCacheServer(cacheDirectory != null ? cacheDirectory : new File(context.getCacheDir(), "video-cache"), fileNameGenerator);
        }
    }
}
