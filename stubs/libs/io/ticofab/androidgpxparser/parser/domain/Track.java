/*
 * Stand-in for the Android GPX Parser library's Track (see GPXParser): one track of a GPX document: its segments.
 */
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Track {

    private final List<TrackSegment> trackSegments;

    public Track(List<TrackSegment> trackSegments) {
        this.trackSegments = trackSegments;
    }

    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
