package utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * util
 */

public class Util {

    private static final String TAG = "SDK_Sample.Util";
    public static final int IO_BUFFER_SIZE = 2 * 1024;

    /**
     * Returns len bytes from offset, or null for a null name, a missing file, a range that does
     * not fit or a read error. A len of -1 means the whole file length, so it only passes with
     * offset 0: a 100-byte file with offset 10 and len -1 gives 110 > 100 and returns null.
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        if (len == -1) {
            len = (int) file.length();
        }

        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if ((offset + len) > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        try (RandomAccessFile in = new RandomAccessFile(fileName, "r")) {
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * Sends params form-encoded, in the query for any method other than POST and in the body for
     * POST. Only an HTTP 200 returns the body, decoded when the server compressed it; other codes
     * and any exception give null.
     */
    public static String getResultForHttp(String url, String method, JSONObject params) throws Exception {

        try {
            String strParams = "";

            if (params != null) {
                Iterator it = params.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    try {
                        // Each value is read as a string first; if that throws, it is read as a
                        // double and appended without URL encoding.
                        String value = params.getString(key);
                        strParams += (URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(value, "utf-8"));
                    } catch (Exception ex) {
                        Double value = params.getDouble(key);
                        strParams += (URLEncoder.encode(key, "utf-8") + "=" + value);
                    }
                    // The separator goes only between pairs, so keys a and b give a=1&b=2 with no
                    // trailing '&'.
                    if (it.hasNext()) {
                        strParams += "&";
                    }
                }
            }

            if (!"POST".equals(method)) {
                // '?' is added when the URL has none yet; else '&' goes between its query and the parameters.
                if (url.indexOf("?") == -1) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += strParams;
            }

            HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
            connect.setConnectTimeout(5000);

            //设置通用的请求属性
            connect.setRequestProperty("Charset", "UTF-8");
            connect.setRequestProperty("Accept-Encoding", "gzip, deflate");

            if ("POST".equals(method)) {
                connect.setRequestMethod("POST");
                connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connect.setRequestProperty("Content-Length", "" + strParams.length());
                connect.setDoOutput(true);

                OutputStream os = connect.getOutputStream();
                byte[] entity = strParams.getBytes();
                os.write(entity);
                os.close();
            } else {
                connect.setRequestMethod("GET");
            }

            if (connect.getResponseCode() == 200) {
                InputStream is = connect.getInputStream();
                if ("gzip".equalsIgnoreCase(connect.getContentEncoding())) {
                    is = new GZIPInputStream(is);
                } else if ("deflate".equalsIgnoreCase(connect.getContentEncoding())) {
                    is = new InflaterInputStream(is);
                }
                return convertStreamToString(is);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the stream as UTF-8 line by line, adds the separator after each line and closes the
     * stream even when reading fails.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String rowData = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            while ((rowData = in.readLine()) != null) {
                sb.append(rowData + "\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        String result = sb.toString();
        // Every line appends the separator, so a non-empty result always ends with one and it is
        // cut off. With no lines the string is empty and nothing is cut.
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length() - "\n".length());
        }
        return result;
    }

    /**
     * 将bmp 转换为 Byte 数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 is ignored. Compression finishes before recycling; after
        // that the caller must not use bmp.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将URL 转换为 Byte 数组
     */
    public static byte[] getByteArrayByUrl(String urlString) {
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a non-200 reply or a connection error, is stays null; inputStreamToByte then fails on
        // it and returns null. A stream that was opened is closed after reading.
        byte[] bytes = inputStreamToByte(is);
        IOUtils.closeQuietly(is);
        return bytes;
    }

    /**
     * 将Inputstream 转换为 Byte 数组
     */
    public static byte[] inputStreamToByte(InputStream is) {
        // Reads one byte at a time until end of stream. Any failure, a null stream included,
        // returns null. The stream is not closed here.
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * int parse
     */
    public static int parseInt(String value, int defaultVal) {
        // Null, empty or unparsable text yields defaultVal: "12" gives 12, "1.5" gives defaultVal.
        int ret = defaultVal;
        try {
            if (value != null && value.length() > 0) {
                ret = Integer.parseInt(value);
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * 生成图片的缩略图
     */
    public static Bitmap createBitmapThumbnail(Bitmap image, boolean needRecycle) {
        int width = image.getWidth();
        int height = image.getHeight();
        float zoom = 80;
        Matrix matrix = new Matrix();
        // Each axis is scaled to 80 px on its own, so aspect ratio is not kept: 160x40 uses
        // factors 0.5 and 2.0.
        matrix.postScale(zoom / width, zoom / height);
        Bitmap newBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        // An 80x80 immutable source comes back as the same bitmap, which must not be recycled.
        if (needRecycle && newBitmap != image) {
            image.recycle();
        }
        return newBitmap;
    }

    /**
     * 权重随机算法
     */
    public static int getIndexByRights(float[] data) {
        //序号数据
        float[] weights = new float[data.length];

        //总权值
        float weightSum = 0;
        // Builds running totals, with negative weights counted as 0: {1, -2, 3} gives {1, 1, 4}.
        for (int i = 0; i < data.length; i++) {
            float tmpRight = data[i] > 0 ? data[i] : 0;
            weightSum += tmpRight;
            weights[i] = tmpRight + ((i > 0) ? weights[i - 1] : 0);
        }

        // 未命中任何区间时返回0
        int index = 0;

        //生成一个随机数
        float r = (float) Math.random() * weightSum;
        //根据随机数所在权重的段区间重新分配中奖结果
        for (int i = 0; i < weights.length; i++) {
            // The first running total above r wins. With {1, 1, 4} and r in [0, 4), r < 1 picks 0,
            // index 1 has zero width and is never picked, and the rest picks 2. An empty or
            // all-zero array returns 0.
            if (r < weights[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

}
