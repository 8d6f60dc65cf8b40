/*
 * Stand-in for the Android GPX Parser library's TrackSegment (see GPXParser): one segment of a GPX track: its points.
 */
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class TrackSegment {

    private final List<TrackPoint> trackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
