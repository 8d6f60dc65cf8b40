/*
 * Stand-in for the Android GPX Parser library's Gpx (see GPXParser): a parsed GPX document: its tracks.
 */
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Gpx {

    private final List<Track> tracks;

    public Gpx(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
