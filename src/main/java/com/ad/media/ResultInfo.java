package com.ad.media;

final class ResultInfo {
  final boolean hasDetails;
  private final String name;
  int errorCode;
  private String errorMessage;
  String title;
  byte[] payload;

  /**
   * Only this constructor leaves hasDetails false. All the others set it true, even when the
   * message, payload and title are null.
   */
  ResultInfo(String name) {
    this.name = name;
    this.hasDetails = false;
  }

  ResultInfo(String name, int errorType) {
    this(name, errorType, null, null, null);
  }

  ResultInfo(String name, int errorType, String errorMessage, String title) {
    this(name, errorType, errorMessage, null, title);
  }

  ResultInfo(String name, int errorType, String errorMessage, byte[] content) {
    this(name, errorType, errorMessage, content, null);
  }

  private ResultInfo(String name, int errorType, String errorMessage, byte[] payload, String title) {
    this.name = name;
    this.hasDetails = true;
    this.errorCode = errorType;
    this.errorMessage = errorMessage;

    this.title = title;
    this.payload = payload;
  }
}
