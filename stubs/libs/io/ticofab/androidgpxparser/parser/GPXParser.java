/*
 * Stand-in for the Android GPX Parser library (io.ticofab.androidgpxparser), which no registry here
 * serves: only the members this app calls. Reads the tracks of a GPX document (trk, trkseg, trkpt
 * with lat and lon) with Android's XmlPullParser, from a stream or from an address fetched off the
 * main thread.
 */
package io.ticofab.androidgpxparser.parser;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.task.GpxFetchedAndParsed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GPXParser {

    /** Parses a GPX document; its tracks, their segments and their points, in document order. */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<Track> tracks = new ArrayList<>();
        List<TrackSegment> segments = null;
        List<TrackPoint> points = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("trk".equals(name)) {
                    segments = new ArrayList<>();
                } else if ("trkseg".equals(name) && segments != null) {
                    points = new ArrayList<>();
                } else if ("trkpt".equals(name) && points != null) {
                    points.add(new TrackPoint(Double.valueOf(parser.getAttributeValue(null, "lat")),
                            Double.valueOf(parser.getAttributeValue(null, "lon"))));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("trkseg".equals(name) && points != null && segments != null) {
                    segments.add(new TrackSegment(points));
                    points = null;
                } else if ("trk".equals(name) && segments != null) {
                    tracks.add(new Track(segments));
                    segments = null;
                }
            }
        }
        return new Gpx(tracks);
    }

    /**
     * Fetches and parses the GPX document at an address on a worker thread, then hands it to the
     * listener on the main thread: null when it could not be fetched or parsed.
     */
    public void parse(final String gpxUrl, final GpxFetchedAndParsed listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gpx gpx = null;
                try (InputStream in = new URL(gpxUrl).openStream()) {
                    gpx = parse(in);
                } catch (IOException | XmlPullParserException | RuntimeException e) {
                    // Nothing readable came: the listener gets null.
                }
                final Gpx result = gpx;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGpxFetchedAndParsed(result);
                    }
                });
            }
        }).start();
    }
}
