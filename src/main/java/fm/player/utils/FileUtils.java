/*
 * Static helpers for files, streams and byte counts: copying, moving, trimming and prepending to
 * files, recursive deletion, reading text from files or app assets into strings or line lists,
 * formatting byte counts with decimal prefixes, and checking a remote URL for a non-HTML response.
 * Most methods are independent. move builds on copy, and the two getStringFromFile variants and
 * getStringFromAssetsFile share the private convertStreamToString readers. delete1MB and
 * writeToBeginningOfFile both rewrite a file through a sibling named "temp" and then rename it
 * back. Several methods print an IOException instead of throwing it, so callers get a partial or
 * unchanged result rather than an error.
 */
package fm.player.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * Chooses the connection path in existsNonHtmlFileFollowRedirect and is computed once from the
     * running SDK level.
     */
    private static final boolean API_15 = Build.VERSION.SDK_INT >= 15;

    /**
     * Uses decimal units and 8 bits per byte, and always formats two decimals with a dot, so
     * 125,000 bytes gives "1.00".
     */
    public static String bytesToMegabits(double bytes) {
        double megabits = 8. * bytes / 1000000.;
        return String.format(Locale.ENGLISH, "%.2f", megabits);
    }

    /**
     * Reads the whole stream line by line with the platform charset. Each line ends in "\n" in the
     * result whatever terminator it had, so a final line without one gains it.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
            byte[] bytes = line.getBytes();
        }
        return sb.toString();
    }

    /**
     * Stops once the byte count of the kept lines reaches limitBytes; the count uses the platform
     * encoding and leaves out newlines. readLine runs before the limit test, so one extra line is
     * read and dropped. With limit 10 and lines "abcdef", "ghijkl", "x", the totals go 6 then 12,
     * and the result is "abcdef\nghijkl\n".
     */
    private static String convertStreamToString(InputStream is, int limitBytes) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        int allreadReadBytes = 0;

        while ((line = reader.readLine()) != null && allreadReadBytes < limitBytes) {
            sb.append(line).append("\n");
            byte[] bytes = line.getBytes();
            allreadReadBytes += bytes.length;
        }
        return sb.toString();
    }

    /**
     * Overwrites dst with the bytes of src in 1024-byte chunks; an IOException propagates to the
     * caller.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Drops roughly the first megabyte of file by copying the rest to a sibling "temp" and
     * renaming it over the original. The test counts bytes read so far including the current
     * chunk. When every read fills the buffer, the first 976 chunks (999,424 bytes) are skipped,
     * and the 977th, which brings the total to 1,000,448, is the first one written. A file of
     * 1,000,000 bytes or less ends up empty.
     */
    public static void delete1MB(File file) {
        Alog.v(TAG, "delete 1 MB from file");
        File temp = new File(file.getParentFile(),"temp");
        int allreadReadBytes = 0;
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(temp);


            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                allreadReadBytes +=len;
                if(allreadReadBytes > 1000 * 1000){
                    out.write(buf, 0, len);
                }
            }
            in.close();
            out.close();
            // The original is deleted first so that temp can take its name.
            file.delete();
            temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth first, removing children before their directory, because File.delete does not
     * remove a non-empty directory.
     */
    public static void deleteRecursive(File file) {
        Alog.v(TAG, "delete file: " + file.getPath());
        if (file.isDirectory())
            for (File child : file.listFiles()){
                deleteRecursive(child);
            }

        file.delete();
    }

    /**
     * Deletes recursively, except the files whose name equals excludeFileName (ignoring case)
     * @param file - for check
     * @param excludeFileName - file to not delete
     */
    public static void deleteRecursiveIgnoreFile(File file, String excludeFileName) {
        // The name test also applies to directories, and a directory that still holds a kept file
        // survives because it is not empty. For "keep.txt" in a/b, the files a/b/keep.txt, a/b and
        // a all survive while their siblings are removed.
        Alog.v(TAG, "delete file: " + file.getPath());
        if (file.isDirectory())
            for (File child : file.listFiles()){
                deleteRecursiveIgnoreFile(child, excludeFileName);
            }

        if(!file.getName().equalsIgnoreCase(excludeFileName)) {
            Alog.v(TAG, "delete file: " + file.getName());
            file.delete();
        }

    }

    /**
     * Returns true only when the URL, as replaced by IOHelper.getRedirectedUrl, answers GET with
     * 200 and a Content-Type that is absent or lacks "text/html". Any other status code or any
     * exception gives false.
     */
    public static boolean existsNonHtmlFileFollowRedirect(String url) {
        url = IOHelper.getRedirectedUrl(url);

        HttpURLConnection urlConnection = null;
        try {
            // setFollowRedirects is static, so it turns off automatic redirects for every
            // HttpURLConnection created afterwards in the process. A 3xx reply therefore yields
            // false here.
            HttpURLConnection.setFollowRedirects(false);
            com.squareup.okhttp.OkHttpClient client = OkHttpClientWrapper.getUniqueOkHttpClientNonControledServerInstance();
            // Below SDK 15 the connection comes from the OkHttp client with a 1-second read
            // timeout; otherwise the platform connection is used with a 1,500 ms connect timeout.
            if(!API_15) {
                client.setReadTimeout(1, TimeUnit.SECONDS);
                urlConnection = new com.squareup.okhttp.OkUrlFactory(client).open(new URL(url));
            } else {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setConnectTimeout(1500);
            }
            urlConnection.setRequestMethod("GET");

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                String contentType = urlConnection.getHeaderField("Content-Type");
                if (contentType != null && contentType.contains("text/html")) {
                    //content type is html
                    return false;
                }
                //content type wasnt found or it was not html
                return true;
            }

            return false;
        } catch (Exception e0) {
            e0.printStackTrace();
        } finally {
            // Runs on every return path, including the early true and false returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return false;
    }

    /**
     * Returns the lines without their terminators; on an IOException the lines read so far are
     * returned.
     */
    public static List<String> fileToLinesList(File file) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * fileName is a path inside the app's assets.
     */
    public static String getStringFromAssetsFile(Context context, String fileName) throws Exception {
        InputStream is = context.getAssets().open(fileName);
        String file = convertStreamToString(is);
        is.close();
        return file;
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File file = new File(filePath);
        InputStream is = new FileInputStream(file);

        String usFile = convertStreamToString(is);
        is.close();

        return usFile;
    }

    /**
     * limitBytes cuts the text as described for the limited convertStreamToString.
     */
    public static String getStringFromFile(String filePath, int limitBytes) throws Exception {
        File file = new File(filePath);
        InputStream is = new FileInputStream(file);

        String usFile = convertStreamToString(is, limitBytes);
        is.close();

        return usFile;
    }

    /**
     * Uses powers of 1000, with exp the whole number of thousands picking the prefix from
     * "kMGTPE". For 1,500,000 the log ratio is about 2.06, so exp is 2, the prefix is M and the
     * result is "1.5 MB". Below 1000 the raw count is shown, as in "999 B".
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1000L) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = ("kMGTPE").charAt(exp-1) +"";
        return String.format(Locale.ENGLISH,"%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    public static String humanReadableByteCountNoDecimalPoint(long bytes) {
        if (bytes < 1000L) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = ("kMGTPE").charAt(exp-1) +"";

        // An index above 1 means G or larger, which keeps one decimal. k and M are rounded, so
        // 2,500,000 gives "3 MB" and 2,500,000,000 gives "2.5 GB".
        if("kMGTPE".indexOf(pre) > 1){
            return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1000, exp), pre);
        } else {
            return String.format(Locale.ENGLISH, "%s %sB", Math.round(bytes / Math.pow(1000, exp)), pre);

        }
    }

    public static String humanReadableByteCountNoDecimalPointNoSpace(long bytes) {
        // Counts under 1000 are raised to 1000, so they all show as "1kB" rather than as bytes.
        if (bytes < 1000L) bytes = 1000L;
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = ("kMGTPE").charAt(exp-1) +"";

        if("kMGTPE".indexOf(pre) > 1){
            return String.format(Locale.ENGLISH, "%.1f%sB", bytes / Math.pow(1000, exp), pre);
        } else {
            return String.format(Locale.ENGLISH, "%s%sB", Math.round(bytes / Math.pow(1000, exp)), pre);

        }
    }

    /**
     * Only the parent is canonicalized, so any difference between the canonical and absolute file
     * can come only from the last path component. An IOException leaves the result true.
     */
    public static boolean isSymlink(File file) {
        boolean symlink = true;

        try {
            if (file.getParent() != null) {
                file = new File(file.getParentFile().getCanonicalFile(), file.getName());
            }

            File canon = file.getCanonicalFile();
            file = file.getAbsoluteFile();

            symlink = !canon.equals(file);
        } catch (IOException ignored) {
        }

        return symlink;
    }

    // Check whether a folder can be created inside the given folder
    public static boolean isWrittable(File folder) {
        // Get a file
        File folderCheck = new File(folder, "check_permission");
        // Try to create a folder
        if (folderCheck.mkdirs()) {
            // The drive is writable
            folderCheck.delete();
            return true;
        } else {
            // The drive is write protected
            return false;
        }
    }

    /**
     * src is deleted only after copy returns; if copy throws, src stays and dst may be partial.
     */
    public static void move(File src, File dst) throws IOException
    {
        copy(src, dst);
        Alog.v(TAG, "delete file src: " + src.getPath());
        src.delete();
    }

    /**
     * Replaces the file's contents; on failure the error is logged and the method returns
     * normally.
     */
    public static void writeStringToFile(File file, String str) {
        try {
            FileWriter fw = new FileWriter(file);
            fw.write(str);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            Alog.e(TAG, "writeStringToFile failed", e);
        }
    }

    /**
     * Writes text with the platform charset into a sibling "temp", appends the old contents after
     * it, then renames temp over file. delete1MB uses the same temp name.
     */
    public static void writeToBeginningOfFile(File file, String text){
        File temp = new File(file.getParentFile(),"temp");
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(temp);

            // Transfer bytes from in to out
            out.write(text.getBytes());
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            file.delete();
            temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
