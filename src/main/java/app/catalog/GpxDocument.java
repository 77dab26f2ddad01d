package app.catalog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills a GPX template (a {@code gpx} root with a {@code trk} holding one {@code trkseg}) with one
 * trip: its name, and a {@code trkpt} per point with the elevation of the same index. When the
 * start time and the duration are known, the points get evenly spread UTC times.
 */
public class GpxDocument {
    public final Document document;

    /**
     * The template is filled in place; document is the same object.
     */
    public GpxDocument(Document template, List<GeoPoint> points, List<Float> elevations, String name, double durationSec, Calendar start) {
        document = template;
        Element root = document.getDocumentElement();
        // New elements take the root's namespace, so they belong to the same GPX vocabulary; a
        // null namespace uses plain createElement.
        String ns = root.getNamespaceURI();

        // The template must hold a trk, because a new trkseg is appended to it; metadata may be
        // absent.
        Element trk = child(root, "trk");
        setName(child(root, "metadata"), name);
        setName(trk, name);
        Element seg = child(trk, "trkseg");
        if (seg == null) {
            seg = create(ns, "trkseg");
            trk.appendChild(seg);
        }

        // The literal Z is right only because the format is set to UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        int n = points == null ? 0 : points.size();
        // Points are spread evenly: 3 points over 60 s give a step of 30 and times of +0, +30 and
        // +60 s. With one point or no duration, every point gets the start time.
        double step = n > 1 && durationSec > 0 ? durationSec / (n - 1) : 0;
        for (int i = 0; i < n; i++) {
            GeoPoint p = points.get(i);
            Element pt = create(ns, "trkpt");
            pt.setAttribute("lat", String.valueOf(p.getLatitude()));
            pt.setAttribute("lon", String.valueOf(p.getLongitude()));
            // A missing or null elevation leaves out ele for that point only.
            if (elevations != null && i < elevations.size() && elevations.get(i) != null) {
                Element ele = create(ns, "ele");
                ele.setTextContent(String.valueOf(elevations.get(i)));
                pt.appendChild(ele);
            }
            if (start != null) {
                Element time = create(ns, "time");
                time.setTextContent(iso.format(start.getTimeInMillis() + Math.round(i * step * 1000)));
                pt.appendChild(time);
            }
            seg.appendChild(pt);
        }
    }

    private Element create(String ns, String tag) {
        return ns == null ? document.createElement(tag) : document.createElementNS(ns, tag);
    }

    private static Element child(Element parent, String tag) {
        if (parent == null) return null;
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            // Matching the local name ignores prefixes; the node name covers documents parsed
            // without namespaces.
            String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
            if (node instanceof Element && tag.equals(local)) return (Element) node;
        }
        return null;
    }

    private void setName(Element parent, String name) {
        Element el = child(parent, "name");
        if (el != null) el.setTextContent(name == null ? "" : name);
    }
}
