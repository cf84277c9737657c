/*
 * Carries either a value or an ErrorCode, with isSuccess telling which; error() leaves value null
 * and success() leaves errorType null.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;

class Result<T> {
  boolean isSuccess;
  ErrorCode errorType;
  T value;

  protected Result() {
  } // for subclasses

  protected Result(boolean isSuccess, ErrorCode errorType, T value) {
    this.isSuccess = isSuccess;
    this.errorType = errorType;
    this.value = value;
  }

  static <T> Result<T> error(ErrorCode errorType) {
    return new Result<T>(false, errorType, null);
  }

  static <T> Result<T> success(T value) {
    return new Result<T>(true, null, value);
  }
}
