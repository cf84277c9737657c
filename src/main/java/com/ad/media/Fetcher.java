/*
 * Fetches a file within an allowed byte count; HttpFetcher2 does this over HTTP.
 */
package com.ad.media;

import com.ads.playback.PartialFile;

interface Fetcher {

    TaskResult fetch(PartialFile file, int bytes_allowed);
}
