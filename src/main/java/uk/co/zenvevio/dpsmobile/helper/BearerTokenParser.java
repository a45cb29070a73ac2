/*
 * Reads a raw security token response string in two ways: it either cuts out the
 * RequestSecurityTokenResponse element as standalone XML, or pull-parses the whole envelope into a
 * claims map. The claims pass walks every start tag once. It descends into known wrapper elements,
 * skips any other subtree, and collects the account-enabled flag and a lifetime. Created and
 * Expires times are carried between tags, so the lifetime is computed once both have been seen, in
 * either order.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BearerTokenParser {
    private static final String TAG = BearerTokenParser.class.getSimpleName();

    private final String bearerToken;

    /**
     * Keys for the parseClaims results: the two time keys hold Date values, and the enable key
     * holds a Boolean that may be null.
     */
    public static final String ACCOUNT_ENABLE = "isEnable";
    public static final String CREATED_TIME = "createdTime";
    public static final String EXPIRE_TIME = "expireTime";

    public BearerTokenParser(String bearerToken) {
        Log.d(TAG, "Parsing Bearer Token -");
        this.bearerToken = bearerToken;
    }

    @SuppressWarnings("PointlessBooleanExpression")
    public String parseSecurityToken() throws InvalidParameterException{
        // The opening tag is 36 characters and the closing tag 37, so startIdx + 36 lands just
        // after the opening tag and endIdx + 37 just after the closing one. The result is the
        // inner content plus closing tag, behind a new opening tag that declares the trust
        // namespace.
        int startIdx = bearerToken.indexOf("<trust:RequestSecurityTokenResponse>");
        int endIdx = bearerToken.indexOf("</trust:RequestSecurityTokenResponse>");
        if (!(startIdx == -1 || endIdx == -1)) {
            String substring = bearerToken.substring(startIdx + 36, endIdx + 37);
            return "<trust:RequestSecurityTokenResponse xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">" + substring;
        } else {
            throw new InvalidParameterException("Invalid SAML Token");
        }
    }

    public HashMap<String, Object> parseClaims() throws XmlPullParserException, IOException {

        byte[] bytes = bearerToken.getBytes("UTF-8");
        InputStream in = new ByteArrayInputStream(bytes);

        HashMap<String, Object> map;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so getName returns prefixed names such as "s:Envelope",
            // which is what the switch matches on.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root element; readFeed then requires it to be s:Envelope or throws
            // XmlPullParserException.
            parser.nextTag();
            map = readFeed(parser);
        } finally {
            in.close();
        }
        return map;
    }

    private HashMap<String, Object> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, Object> map = new HashMap<>();
        String startTime = null;
        String endTime = null;

        parser.require(XmlPullParser.START_TAG, null, "s:Envelope");
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                // Wrapper elements only break, so the loop continues into their children instead
                // of skipping them.
                case "trust:Lifetime":
                    break;
                case "wsu:Created":
                    startTime = readTime(parser);
                    calculateTokenLifeTime(startTime, endTime, map);
                    break;
                case "wsu:Expires":
                    endTime = readTime(parser);
                    calculateTokenLifeTime(startTime, endTime, map);
                    break;
                case "saml:AttributeStatement":
                    break;
                case "saml:Assertion":
                    break;
                case "saml:Attribute":
                    // The name comes from the first attribute by position, so the Name attribute
                    // must come first on the element.
                    String nameAttribute = readAttributeName(parser);
                    if (nameAttribute.equalsIgnoreCase("dpsisenable")) {
                        Boolean enabled = readIsEnable(parser);
                        Log.d(TAG, "isEnable:" + enabled);
                        map.put(ACCOUNT_ENABLE, enabled);
                    }
                    break;
                case "trust:RequestedSecurityToken":
                    break;
                case "trust:RequestSecurityTokenResponse":
                    break;
                case "trust:RequestSecurityTokenResponseCollection":
                    break;
                case "s:Body":
                    break;
                default:
                    // Any unlisted element is consumed whole with its children, so nested tags
                    // inside it never reach the switch.
                    skip(parser);
                    break;
            }
        }
        return map;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Starts at depth one for the current start tag and stops after its matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private String readTime(XmlPullParser parser) throws IOException, XmlPullParserException {
        String time = "";
        // An element with no text yields an empty string, which fails date parsing and leaves the
        // lifetime unset.
        if (parser.next() == XmlPullParser.TEXT) {
            time = parser.getText();
            parser.nextTag();
        }
        return time;
    }

    private String readAttributeName(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parser.getAttributeValue(0);
    }

    private Boolean readIsEnable(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean enabled = null;
        // The value element must be the very next event and its text the one after; otherwise null
        // is returned and stored. Any text other than "true", in any case, gives false.
        if (parser.next() == XmlPullParser.START_TAG) {
            if (parser.next() == XmlPullParser.TEXT) {
                String text = parser.getText();
                if (text.equalsIgnoreCase("true")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        }

        return enabled;
    }

    private void calculateTokenLifeTime(String startTime, String endTime, HashMap<String, Object> claimAttributes) {
        // Only the gap between the server's two times is kept, re-anchored at the device's current
        // time. For example, Created 10:00:00.000Z and Expires 11:00:00.000Z give a diff of
        // 3,600,000 ms, so the expire time is one hour from now.
        if (startTime != null && endTime != null) {

            Date d1 = parseDate(startTime);
            Date d2 = parseDate(endTime);
            if (d1 == null || d2 == null) {
                return;
            }
            // get the difference in milliseconds
            Long diff = d2.getTime() - d1.getTime();
            Date currentTime = new Date();
            Date expireTime = new Date(currentTime.getTime() + diff);

            Log.d(TAG, "token created time: " + currentTime);
            Log.d(TAG, "token expire time:" + expireTime);

            claimAttributes.put(CREATED_TIME, currentTime);
            claimAttributes.put(EXPIRE_TIME, expireTime);

        }
    }

    private Date parseDate(String date) {
        try {
            try {
                // The Z is a literal, so both times are read in the device's default zone and the
                // offset cancels in the difference. Any failure yields null.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(date);
            } catch (ParseException pe) {
                Log.d(TAG, pe.getMessage());
            }
        } catch (Throwable t) {
        }

        return null;
    }

}
