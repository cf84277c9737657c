/*
 * Performs HTTP and HTTPS GET and POST requests with HttpURLConnection and wraps the outcome in a
 * ResultInfo. Both request methods reject other schemes, turn any thrown error into a URL-only
 * ResultInfo, and disconnect in finally. readResponse reads 2xx bodies, decompressing gzip or
 * deflate, and returns text-like content types as a UTF-8 string and others as bytes. A 3xx with a
 * Location header is followed with a new get, so a redirected POST continues as a GET. Other
 * statuses return only the code.
 */
package com.ad.media;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

final class UrlConnectionFetcher implements HttpFetcher {
  private static final String TAG = HttpFetcher.class.getName();

  private final Context context;

  UrlConnectionFetcher(Context context) {
    this.context = context;
  }

  private ResultInfo readResponse(final String url, HttpURLConnection connection)
      throws IOException {
    int responseCode = connection.getResponseCode();
    if (200 <= responseCode && responseCode < 300) {
      String contentType = connection.getContentType();
      byte[] buffer;
      // The body is gunzipped when Content-Encoding mentions gzip, and inflated when it is deflate,
      // the other coding that the request accepts.
      if (isGzipEncoded(connection)) buffer = readFully(new GZIPInputStream(connection.getInputStream()));
      else if ("deflate".equalsIgnoreCase(connection.getContentEncoding())) buffer = readFully(new InflaterInputStream(connection.getInputStream()));
      else buffer = readFully(connection.getInputStream());
      // Content types naming text, JavaScript, ECMAScript or JSON are decoded as UTF-8 regardless
      // of any charset parameter; everything else stays as raw bytes.
      if (contentType != null && (contentType.contains("text/")
          || contentType.contains("javascript") || contentType.contains("ecmascript")
          || contentType.contains("application/json"))) {
        String content = new String(buffer, CharsetHolder.UTF_8);
        return new ResultInfo(url, responseCode, contentType, content);
      }
      return new ResultInfo(url, responseCode, contentType, buffer);
    } else if (300 <= responseCode && responseCode < 400) {
      String location = connection.getHeaderField("Location");
      if (location != null) {
        // The Location is resolved against the request URL, so relative locations also work.
        URL locationUrl = new URL(new URL(url), location);
        return get(locationUrl.toString());
      } else {
        return new ResultInfo(url, responseCode);
      }
    } else {
      return new ResultInfo(url, responseCode);
    }
  }

  private static void configure(HttpURLConnection connection) {
    // Ten-second connect and read timeouts, no caching, and an Accept-Encoding listing only the
    // two codings that readResponse decodes.
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    connection.setUseCaches(false);
    connection.setDoInput(true);
    connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
  }

  private static byte[] readFully(InputStream stream) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[16384];
    int rc;
    // Reads 16 KB at a time until read returns 0 or -1, then closes the stream, which for the
    // wrapping streams also closes the connection's input.
    while ((rc = stream.read(chunk)) > 0) {
      buffer.write(chunk, 0, rc);
    }
    stream.close();
    buffer.flush();
    return buffer.toByteArray();
  }

  private static boolean isGzipEncoded(HttpURLConnection conn) {
    String contentEncoding = conn.getContentEncoding();
    // This is a substring match, so any Content-Encoding value that contains gzip counts.
    return contentEncoding != null && contentEncoding.contains("gzip");
  }

  @Override
  public final ResultInfo get(String url) {
    HttpURLConnection connection = null;
    try {
      if (!url.startsWith("http://") && !url.startsWith("https://"))
        return new ResultInfo(url);
      connection = (HttpURLConnection) new URL(url).openConnection();
      configure(connection);
      connection.connect();
      return readResponse(url, connection);
    } catch (Throwable t) {
    } finally {
      if (connection != null) connection.disconnect();
    }
    // Reached only when an exception was thrown and swallowed above, for example a malformed URL
    // or an I/O failure.
    return new ResultInfo(url);
  }

  @Override
  public final ResultInfo post(String url, String postData) {
    HttpURLConnection connection = null;
    try {
      if (!url.startsWith("http://") && !url.startsWith("https://"))
        return new ResultInfo(url);
      connection = (HttpURLConnection) new URL(url).openConnection();
      configure(connection);
      connection.setRequestMethod("POST");
      // Output must be enabled before getOutputStream. The UTF-8 body is written before
      // readResponse asks for the status.
      connection.setDoOutput(true);
      connection.getOutputStream().write(postData.getBytes(CharsetHolder.UTF_8));
      return readResponse(url, connection);
    } catch (Throwable t) {
    } finally {
      if (connection != null) connection.disconnect();
    }
    return new ResultInfo(url);
  }
}
