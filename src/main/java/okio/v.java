/*
 * Parses the two XML strings into holder objects. E reads the RDService status, and D copies the
 * DeviceInfo attributes and the srno Param. Both go through root, which builds a DOM from the
 * string and finds the wanted element. Any exception along the way, whether from parsing or from a
 * missing element, is printed and turns into a null return.
 */
package okio;

import com.google.android.play.core.assetpacks.z0_2;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.tasks.ServiceTypeTask;

/**
 * The app's RD-service reply reader, which the obfuscator put under this package (it has nothing
 * to do with the okio library). A biometric RD service answers its INFO intent with two XML
 * extras: RD_SERVICE_INFO, {@code <RDService status="READY" info="...">}, and DEVICE_INFO,
 * {@code <DeviceInfo dpId rdsId rdsVer dc mi mc>} with the serial number as the additional_info
 * Param named "srno". Both readers return null when the XML does not parse.
 */
public class v {

    /** The RDService element's status, carried in the returned holder's status field. */
    public ServiceTypeTask E(String rdServiceInfo) {
        try {
            Element service = root(rdServiceInfo, "RDService");
            ServiceTypeTask holder = new ServiceTypeTask();
            // DOM getAttribute gives the empty string, not null, when status is absent.
            holder.status = service.getAttribute("status");
            return holder;
        } catch (Exception e) {
            // Also reached when root finds no RDService element, because item(0) is then null and
            // getAttribute throws.
            e.printStackTrace();
            return null;
        }
    }

    /** The DeviceInfo attributes in the holder's fields b to h (see z0_2); absent ones stay null. */
    public z0_2 D(String deviceInfo) {
        try {
            Element device = root(deviceInfo, "DeviceInfo");
            z0_2 holder = new z0_2();
            // attribute returns null for a missing attribute, unlike getAttribute, so an absent
            // attribute can be told apart from an empty one.
            holder.b = attribute(device, "dpId");
            holder.c = attribute(device, "rdsId");
            holder.d = attribute(device, "rdsVer");
            holder.e = attribute(device, "dc");
            holder.f = attribute(device, "mi");
            holder.g = attribute(device, "mc");
            // getElementsByTagName searches every descendant, so Param elements are found however
            // deeply they are nested.
            NodeList params = device.getElementsByTagName("Param");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                // The name match ignores case. If several Params are named srno, the last one's
                // value is kept, and with none h stays unset.
                if (param.getAttribute("name").equalsIgnoreCase("srno")) {
                    holder.h = param.getAttribute("value");
                }
            }
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The first element with the given tag, whether or not it is the document's root. */
    public static Element root(String xml, String tag) throws Exception {
        // The string is wrapped in a StringReader, so no file or stream is needed. Malformed XML
        // throws to the caller.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        document.getDocumentElement().normalize();
        // The root is checked first. Otherwise the tree is searched in document order, and item(0)
        // is null when no element matches.
        if (document.getDocumentElement().getTagName().equals(tag)) {
            return document.getDocumentElement();
        }
        return (Element) document.getElementsByTagName(tag).item(0);
    }

    public static String attribute(Element element, String name) {
        // Unlike getAttribute, this never hides a missing attribute behind an empty string.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
