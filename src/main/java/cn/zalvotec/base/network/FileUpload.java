/*
 * Sends a multipart form to the server on a background thread and reports progress. execute first
 * builds every part header in memory and sums the file sizes, so the exact body length is known
 * and fixed-length streaming can be set. It then writes headers, file bytes and separators in the
 * same order, reporting percentages as file bytes go out. The response body is returned only for
 * HTTP 200; any other code or I/O error ends in onUploadFailed.
 */
package cn.zalvotec.base.network;

import android.text.TextUtils;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件上传：multipart/form-data POST 到 RequestT.sBaseUrl + path，请求头 Token 为 User.sToken。
 * 值为本地已有文件路径的参数作为文件上传（字段名即参数名），其他参数作为普通字段。
 * 回调都在后台线程中，界面操作需自行切到主线程。
 */
public class FileUpload {
    /**
     * Milliseconds, applied to both connect and read.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Part contents are not escaped, so this boundary text must not occur inside any field value
     * or file.
     */
    private static final String BOUNDARY = "----ZalvotecFormBoundary7MA4YWxkTrZu0gW";

    public interface OnUploadListener {
        /** 服务器返回的内容 */
        void onUploadSuccess(String results);

        /** 上传进度 0-100 */
        void uploadProgress(int progress);

        /** 失败原因 */
        void onUploadFailed(String results);
    }

    private final String mPath;

    private FileUpload(String path) {
        mPath = path;
    }

    /**
     * @param path 接口路径，相对于服务器地址，例如 "TerService/v1.0/Ter/UploadHead"
     */
    public static FileUpload get(String path) {
        // Each call returns a new instance holding only the path, so instances share no state.
        return new FileUpload(path);
    }

    public void upload(final Map<String, String> params, final OnUploadListener listener) {
        // Each call starts its own named thread, and no handle for cancelling it is returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = execute(params, listener);
                } catch (IOException e) {
                    LogUtil.e("upload failed: " + e.getMessage());
                    if (listener != null) {
                        listener.onUploadFailed(String.valueOf(e.getMessage()));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onUploadSuccess(result);
                }
            }
        }, "FileUpload").start();
    }

    private String execute(Map<String, String> params, OnUploadListener listener) throws IOException {
        // 先组装各段，算出总长度以便按长度发送并计算进度
        List<byte[]> heads = new ArrayList<>();
        List<File> files = new ArrayList<>();
        long total = 0;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                // A null or empty value never becomes a file. A non-empty value is sent as a file
                // only if it names an existing regular file, so a text value that happens to match
                // a local path is uploaded as that file.
                File file = TextUtils.isEmpty(value) ? null : new File(value);
                StringBuilder sb = new StringBuilder("--").append(BOUNDARY).append("\r\n");
                if (file != null && file.isFile()) {
                    // The content type is guessed from the file name's extension, with
                    // application/octet-stream as the fallback when it is unknown.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                            .append("\r\n\r\n");
                    files.add(file);
                    total += file.length();
                } else {
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
                            .append(value == null ? "" : value);
                    // The null placeholder keeps files aligned with heads by index, so the write
                    // loop knows which parts have a file body.
                    files.add(null);
                }
                byte[] head = sb.toString().getBytes("UTF-8");
                heads.add(head);
                // The extra 2 counts the CRLF written after each part's content in the send loop.
                // Example: a 60-byte text head, a 120-byte file head, a 1000-byte file and a
                // 40-byte closing line give 62 + 122 + 1000 + 40 = 1224.
                total += head.length + 2;
            }
        }
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        total += end.length;

        String url = RequestT.sBaseUrl + mPath;
        LogUtil.e("upload -> " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Fixed-length mode streams without buffering the whole body, but the bytes written must
        // match total exactly or the request fails. A file that changes size between the length
        // sum and the write breaks that.
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // The Token header is added only when a token is set.
        if (!TextUtils.isEmpty(User.sToken)) {
            conn.setRequestProperty("Token", User.sToken);
        }
        try {
            OutputStream out = conn.getOutputStream();
            long sent = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            for (int i = 0; i < heads.size(); i++) {
                out.write(heads.get(i));
                sent += heads.get(i).length;
                File file = files.get(i);
                if (file != null) {
                    InputStream in = new FileInputStream(file);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            sent += n;
                            // Progress is reported only while file bytes are written. Heads and
                            // separators add to sent without a callback, so a text-only upload
                            // reports nothing until the final 100.
                            lastProgress = progress(listener, sent, total, lastProgress);
                        }
                    } finally {
                        in.close();
                    }
                }
                // The CRLF that closes each part, already counted in total.
                out.write("\r\n".getBytes("UTF-8"));
                sent += 2;
            }
            out.write(end);
            out.close();
            // Forces a final 100 once the body is fully written, unless 100 was already the last
            // value reported.
            progress(listener, total, total, lastProgress);

            // The response code is read only after the whole body has been written and the stream
            // closed.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A non-200 code becomes an IOException, so upload reports it through
                // onUploadFailed with the message "HTTP" followed by the code.
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    // 进度变化时才回调
    private static int progress(OnUploadListener listener, long sent, long total, int last) {
        // The percentage is computed in long arithmetic; for example, 512 of 2048 bytes gives 25.
        // A total of 0 or less counts as done.
        int progress = total <= 0 ? 100 : (int) (sent * 100 / total);
        // A percentage equal to the last one is skipped. Returning the value lets the caller carry
        // it into the next call.
        if (progress != last && listener != null) {
            listener.uploadProgress(progress);
        }
        return progress;
    }
}
