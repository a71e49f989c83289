/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection and returns the server's
 * reply. uploadFile writes a single part named imgFile that holds the file bytes between boundary
 * lines built from a random UUID. It then reads the response as UTF-8 text. A 200 reply is
 * URL-decoded and returned. A null file, any other status or any exception yields the error
 * envelope with code 402 from MSJSONBuilder.
 */
package com.elrivia.be.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 类描述：MSHttpUploader
 * 功能描述：文件上传
 */
public class MSHttpUploader {
    /**
     * 10 * 10000000 = 100000000 ms, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 10 * 10000000; // 超时时间
    private static final String CHARSET = "utf-8"; // 设置编码

    /**
     * 以 multipart/form-data 方式上传文件
     *
     * 名称	      说明
     * multipart/form-data	MIME Content-Type， 表单文件上传时使用
     * application/octet-stream	MIME 未知文件类型
     * image/gif	MIME gif图像格式
     * image/jpeg	MIME jpg图像格式
     * image/png	MIME PNG图像格式
     * text/css	MIME css样式表文件格式
     * text/html	MIME html格式的文本文件
     * text/plain;charset=gb2312	MIME 纯文本字符串
     * text/xml	MIME xml格式的文本文件
     */
    protected static String uploadFile(String RequestURL, File file) {
        // A fresh UUID on each call makes a clash with the file bytes unlikely, and the same value
        // must appear in the Content-Type header and in every delimiter.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data;boundary=" + BOUNDARY;

        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);
            conn.setRequestProperty("User-Agent", MSRequestParams.PARAMS_AGENT);
            /**
             * 当文件不为空时执行上传
             */
            if (file != null) {
                /** 上传图片  **/
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // The part header for photo.png reads: --<boundary>\r\nContent-Disposition:
                // form-data; name="imgFile"; filename="photo.png"\r\nContent-Type:
                // application/octet-stream; charset=utf-8\r\n\r\n. The final blank line separates
                // the header from the bytes.
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png
                 */
                sb.append("Content-Disposition: form-data; name=\"imgFile\"; filename="
                        + "\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
                sb.append(LINE_END);
                // getBytes() with no argument uses the platform default charset, so a non-ASCII
                // file name is encoded with that charset.
                dos.write(sb.toString().getBytes());

                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                try {
                    // Copies the file in 1024-byte chunks, and the finally block closes the file
                    // stream even when a write fails.
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                // A CRLF ends the part, then --<boundary>--\r\n, with its trailing dashes, marks
                // the end of the whole multipart body.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                // Asking for the response code sends the request and waits for the reply.
                int res = conn.getResponseCode(); // 响应码

                InputStream input = conn.getInputStream();
                StringBuilder builder = new StringBuilder();
                try {
                    InputStreamReader ir = new InputStreamReader(input, StandardCharsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(ir);
                    String line;
                    // readLine drops line breaks, so the lines of a multi-line reply are joined
                    // with no separator.
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    input.close();
                }
                String resString = builder.toString();
                if (res == 200) {
                    // The reply is URL-decoded before it is returned, so %7B becomes { and +
                    // becomes a space.
                    String message = URLDecoder.decode(resString, "UTF-8");
                    MSLogUtil.log("i", "MSHttpUploader======>", "返回信息：" + message);
                    return message;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the file is null, when the status is not 200, or after a caught exception.
        return MSJSONBuilder.toErrorJSONString(402, "服务器异常，上传失败");
    }

}
