/*
 * Abstracts GET and POST requests that each return a ResultInfo for the requested URL.
 */
package com.ad.media;

interface HttpFetcher {

  ResultInfo get(String url);

  ResultInfo post(String url, String body);
}
