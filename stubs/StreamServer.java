package stubs;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for an internet radio station on loopback. Any path but /fail answers an endless
 * uncompressed WAV stream (16-bit mono PCM, a plain tone). A request with "Icy-MetaData: 1" gets a
 * lowercase "icy-metaint" header and a StreamTitle block after every METAINT bytes of the body.
 * /fail answers a short error page that is no audio, so a player fails on it at once.
 *
 * Standalone: java stubs/StreamServer.java PORT
 */
public class StreamServer {
    public static final int METAINT = 8000;
    private static final int RATE = 8000;

    private final ServerSocket serverSocket;
    private volatile String title = "Stand-in Artist - Stand-in Song";
    private volatile boolean running = true;

    /** Port 0 picks a free port. */
    public StreamServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptThread = new Thread(this::acceptLoop, "StreamServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "StreamServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            boolean icy = false;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("icy-metadata:") && lower.substring(13).trim().equals("1")) {
                    icy = true;
                }
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            OutputStream out = new BufferedOutputStream(s.getOutputStream(), 4096);
            if (path.startsWith("/fail")) {
                byte[] body = "<html><body>Stream offline</body></html>".getBytes(StandardCharsets.US_ASCII);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
                return;
            }
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nicy-name: Stand-in Radio\r\n"
                    + (icy ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "Cache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            streamBody(out, icy);
        } catch (IOException ignored) {
            // the listener went away
        }
    }

    /** Writes the WAV header and then tone samples until the client closes the connection. */
    private void streamBody(OutputStream out, boolean icy) throws IOException {
        byte[] header = wavHeader();
        byte[] tone = new byte[RATE * 2];
        for (int i = 0; i < RATE; i++) {
            short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            tone[2 * i] = (byte) v;
            tone[2 * i + 1] = (byte) (v >> 8);
        }
        int untilMeta = METAINT;
        int pos = -header.length;
        while (running) {
            // The audio bytes come from the header first, then from the looping tone.
            int n;
            byte[] src;
            int off;
            if (pos < 0) {
                src = header;
                off = header.length + pos;
                n = -pos;
            } else {
                src = tone;
                off = pos % tone.length;
                n = tone.length - off;
            }
            if (icy) {
                n = Math.min(n, untilMeta);
            }
            out.write(src, off, n);
            pos += n;
            if (icy) {
                untilMeta -= n;
                if (untilMeta == 0) {
                    out.write(metaBlock(title));
                    untilMeta = METAINT;
                }
            }
            out.flush();
        }
    }

    /** A length byte (in 16-byte units) and StreamTitle='...'; zeros pad it to a multiple of 16. */
    static byte[] metaBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
        return block;
    }

    private static byte[] wavHeader() {
        // The data size is the largest a RIFF header holds, so the stream never ends for a player.
        int dataSize = 0x7FFFFFF0;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, dataSize + 36);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, RATE);
        putInt(h, 28, RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        byte[] a = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(a, 0, b, at, a.length);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public static void main(String[] args) throws Exception {
        StreamServer server = new StreamServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StreamServer: " + server.getBaseUrl() + "/stream (failing: /fail)");
        Thread.currentThread().join();
    }
}
