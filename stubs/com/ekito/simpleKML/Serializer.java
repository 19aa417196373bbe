/*
 * Stand-in for simple-kml's Serializer: the library is not served to this build, so this reads a
 * KML file for real with the platform's XmlPullParser into the stand-in model: documents, folders
 * and placemarks with their names, descriptions, points and line strings. Other KML elements
 * (styles, polygons, overlays ...) are skipped.
 */
package com.ekito.simpleKML;

import com.ekito.simpleKML.model.Container;
import com.ekito.simpleKML.model.Coordinate;
import com.ekito.simpleKML.model.Document;
import com.ekito.simpleKML.model.Feature;
import com.ekito.simpleKML.model.Folder;
import com.ekito.simpleKML.model.Geometry;
import com.ekito.simpleKML.model.Kml;
import com.ekito.simpleKML.model.LineString;
import com.ekito.simpleKML.model.Placemark;
import com.ekito.simpleKML.model.Point;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Reads KML documents.
 */
public class Serializer {

    /**
     * Reads a KML file.
     *
     * @param file the file
     * @return the document read
     * @throws Exception if the file cannot be read or is not well-formed XML, or a coordinate is
     *                   not a number
     */
    public Kml read(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            return read(parser);
        } finally {
            in.close();
        }
    }

    private Kml read(XmlPullParser parser) throws Exception {
        Kml kml = new Kml();
        // The open elements, and the open Document, Folder and Placemark elements' features.
        Deque<String> elements = new ArrayDeque<>();
        Deque<Feature> features = new ArrayDeque<>();
        Geometry geometry = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String parent = elements.peek();
                Feature feature = features.peek();
                if (isFeature(parent) && ("name".equals(name) || "description".equals(name))) {
                    // nextText also reads the element's end tag.
                    String text = parser.nextText().trim();
                    if ("name".equals(name)) {
                        feature.setName(text);
                    } else {
                        feature.setDescription(text);
                    }
                } else if (isGeometry(parent) && geometry != null && "coordinates".equals(name)) {
                    readCoordinates(parser.nextText(), geometry.getCoordinates());
                } else {
                    elements.push(name);
                    if (isFeature(name)) {
                        Feature opened = "Placemark".equals(name) ? new Placemark()
                                : "Folder".equals(name) ? new Folder() : new Document();
                        if (feature instanceof Container) {
                            ((Container) feature).getFeatureList().add(opened);
                        } else if (feature == null && kml.getFeature() == null) {
                            kml.setFeature(opened);
                        }
                        features.push(opened);
                    } else if (isGeometry(name) && feature instanceof Placemark) {
                        geometry = "Point".equals(name) ? new Point() : new LineString();
                        ((Placemark) feature).getGeometryList().add(geometry);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = elements.pop();
                if (isFeature(name)) {
                    features.pop();
                } else if (isGeometry(name)) {
                    geometry = null;
                }
            }
        }
        return kml;
    }

    private static boolean isFeature(String element) {
        return "Document".equals(element) || "Folder".equals(element) || "Placemark".equals(element);
    }

    private static boolean isGeometry(String element) {
        return "Point".equals(element) || "LineString".equals(element);
    }

    /**
     * Reads "lon,lat[,alt]" tuples separated by white space.
     */
    private static void readCoordinates(String text, List<Coordinate> into) {
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] values = tuple.split(",");
            // Only the first two values are kept, so an altitude is dropped, while simple-kml's
            // Coordinate keeps it.
            into.add(new Coordinate(Double.parseDouble(values[0]), Double.parseDouble(values[1])));
        }
    }
}
