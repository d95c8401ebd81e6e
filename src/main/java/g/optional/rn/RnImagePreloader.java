/*
 * Downloads an image over HttpURLConnection on a new thread. It then either decodes the image into
 * a bitmap kept in a 32-entry LRU cache, or writes the raw bytes to a file in the app cache dir.
 * Either way the callback runs once on that background thread, with onSuccess or onFailure.
 */
package g.optional.rn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.bytedance.ttgame.module.rn.Lifecycle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Preloads images, each on a thread of its own: decoded into memory, or as files under the cache
 * dir.
 */
public class RnImagePreloader {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * sizeOf is not overridden, so the limit counts entries: at most 32 bitmaps are kept, whatever
     * their size, and the least recently used is evicted first.
     */
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<>(32);

    public static void loadImage(final String url, final Callback callback) {
        new Thread(() -> {
            Bitmap bitmap;
            try {
                byte[] bytes = download(url);
                // decodeByteArray returns null for bytes that are no image, and that ends in
                // onFailure just like a download error.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                bitmap = null;
            }
            if (bitmap == null) {
                callback.onFailure();
                return;
            }
            // The url is the key, so loading the same url again replaces the earlier bitmap.
            sMemoryCache.put(url, bitmap);
            callback.onSuccess();
        }).start();
    }

    public static void cacheImage(final String url, final Callback callback) {
        new Thread(() -> {
            // The file name is the url's hashCode in hex; for example, a hash of 255 gives
            // rn_image_ff. Urls with equal hashes map to the same file.
            File file = new File(Lifecycle.moduleContext.context.getCacheDir(),
                    "rn_image_" + Integer.toHexString(url.hashCode()));
            // Only IOException is caught. try-with-resources closes the stream before either
            // callback runs.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(download(url));
            } catch (IOException e) {
                callback.onFailure();
                return;
            }
            callback.onSuccess();
        }).start();
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status outside 200 to 299 counts as a failure. For example, 304 / 100 is 3, so it
        // throws.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
