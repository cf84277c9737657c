package com.ad.media;

final class ResultInfo {
  final boolean hasDetails;
  private final String url;
  int errorCode;
  private String contentType;
  String title;
  byte[] payload;

  /**
   * Only this constructor leaves hasDetails false. All the others set it true, even when the
   * content type, payload and title are null.
   */
  ResultInfo(String url) {
    this.url = url;
    this.hasDetails = false;
  }

  ResultInfo(String url, int statusCode) {
    this(url, statusCode, null, null, null);
  }

  ResultInfo(String url, int statusCode, String contentType, String text) {
    this(url, statusCode, contentType, null, text);
  }

  ResultInfo(String url, int statusCode, String contentType, byte[] body) {
    this(url, statusCode, contentType, body, null);
  }

  private ResultInfo(String url, int statusCode, String contentType, byte[] payload, String title) {
    this.url = url;
    this.hasDetails = true;
    this.errorCode = statusCode;
    this.contentType = contentType;

    this.title = title;
    this.payload = payload;
  }
}
