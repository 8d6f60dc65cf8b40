/*
 * Stand-in for the Android GPX Parser library's callback (see GPXParser): receives the parsed
 * document on the main thread, or null.
 */
package io.ticofab.androidgpxparser.parser.task;

import io.ticofab.androidgpxparser.parser.domain.Gpx;

public interface GpxFetchedAndParsed {
    void onGpxFetchedAndParsed(Gpx gpx);
}
