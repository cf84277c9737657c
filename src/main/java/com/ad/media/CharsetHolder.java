/*
 * Holds one UTF-8 Charset, looked up once when the class loads.
 */
package com.ad.media;

import java.nio.charset.Charset;

final class CharsetHolder {

  public static final Charset UTF_8 = Charset.forName("UTF-8");
}
