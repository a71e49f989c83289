// Part of the backend stand-in: files. Uploads (and files the server makes, such as prescription
// PDFs) are kept in a temporary folder and served back as raw bytes at <base>/files/<name>,
// without a token (the app downloads them with a plain GET). The seed's "files" object
// (name -> base64) holds the seeded images and documents; a seeded QR picture is kept as the
// link it holds and served as its QR code.
package backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;

final class FileStore {

    private final Store store;
    private Path dir;

    FileStore(Store store) {
        this.store = store;
    }

    private synchronized Path dir() throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("elrivia-backend-files");
            dir.toFile().deleteOnExit();
        }
        return dir;
    }

    /** Stores the bytes under a new name (keeping the extension); returns the name. */
    synchronized String save(String originalName, byte[] data) {
        String ext = "";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0 && originalName.length() - dot <= 6) {
            ext = originalName.substring(dot).toLowerCase(Locale.ROOT);
        }
        String name = store.nextId() + "-" + Long.toHexString(System.nanoTime()) + ext;
        try {
            Path p = dir().resolve(name);
            Files.write(p, data);
            p.toFile().deleteOnExit();
        } catch (IOException e) {
            throw new Fail(500, "文件保存失败", null, 200);
        }
        return name;
    }

    /** The absolute URL of a stored file, for the client at `base`. */
    static String url(String base, String name) {
        return base + "/files/" + name;
    }

    void serve(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (!name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            Path p = dir().resolve(name);
            if (Files.isRegularFile(p)) {
                data = Files.readAllBytes(p);
            } else {
                JsonElement seeded;
                synchronized (store) {
                    seeded = store.obj("files").get(name);
                }
                if (seeded != null) {
                    String v = J.str(seeded);
                    data = v.startsWith(store.base) ? Png.code(v) : Base64.getMimeDecoder().decode(v);
                }
            }
        }
        if (data == null) {
            Router.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes());
            return;
        }
        Router.send(ex, 200, type(name), data);
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
