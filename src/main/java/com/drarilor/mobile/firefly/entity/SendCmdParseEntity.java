package com.drarilor.mobile.firefly.entity;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Sends Novatek commands (HTTP GET with custom=1&cmd=N) and parses their XML replies.
 */
public class SendCmdParseEntity {

    private static final String TAG = "SendCmdParseEntity";

    /**
     * Sends the command URL and returns the reply body, or null when the request fails. code is
     * the command number, used only for the log.
     */
    public static String sendCommand(String url, int code) {
        try {
            return new WXClient().requestGet(url, "text/xml");
        } catch (Exception e) {
            Log.e(TAG, "cmd " + code + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads Cmd and Status from a `<Function>` reply. Null when the text is null or not XML.
     */
    public static ParseResult qryResult(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return null;
        }
        return functionResult(doc);
    }

    /**
     * Like qryResult, and also reads the reply's Value. Null when the text is null or not XML.
     */
    public static ParseResult qryResultValue(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return null;
        }
        ParseResult result = functionResult(doc);
        result.setValue(text(doc.getDocumentElement(), "Value"));
        return result;
    }

    /**
     * Like qryResult, and also reads the reply's String. Null when the text is null or not XML.
     */
    public static ParseResult qryResultString(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return null;
        }
        ParseResult result = functionResult(doc);
        result.setString(text(doc.getDocumentElement(), "String"));
        return result;
    }

    /**
     * Pairs each Cmd of the all-settings reply with the Status that follows it, in reply order.
     * Empty when the text is null or not XML.
     */
    public static List<ParseResult> qryDeviceStatusListResult(String xml) {
        List<ParseResult> list = new ArrayList<ParseResult>();
        Document doc = parse(xml);
        if (doc == null) {
            return list;
        }
        NodeList cmds = doc.getElementsByTagName("Cmd");
        NodeList statuses = doc.getElementsByTagName("Status");
        for (int i = 0; i < cmds.getLength() && i < statuses.getLength(); i++) {
            ParseResult result = new ParseResult();
            result.setCmd(cmds.item(i).getTextContent().trim());
            result.setStatus(statuses.item(i).getTextContent().trim());
            list.add(result);
        }
        return list;
    }

    /**
     * Turns each File of the file list reply into a FileItem, in reply order. Null when the text
     * is null or not XML; an empty list when it holds no File.
     */
    public static ParseResult qryFileListResult(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return null;
        }
        List<FileItem> items = new ArrayList<FileItem>();
        NodeList files = doc.getElementsByTagName("File");
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            items.add(new FileItem(text(file, "NAME"), text(file, "FPATH"), text(file, "SIZE"),
                    text(file, "TIMECODE"), text(file, "TIME")));
        }
        ParseResult result = new ParseResult();
        result.setFileItemList(items);
        return result;
    }

    /**
     * Reads PASSPHRASE from the Wi-Fi reply. Null when the text is null or not XML.
     */
    public static ParseResult qryWifiResult(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return null;
        }
        ParseResult result = new ParseResult();
        result.setPASSPHRASE(text(doc.getDocumentElement(), "PASSPHRASE"));
        return result;
    }

    /**
     * Turns each Item of the recording size reply into a ParseRecSizeResult, in reply order.
     * Empty when the text is null or not XML.
     */
    public static List<ParseRecSizeResult> qryRecSizeListResult(String xml) {
        List<ParseRecSizeResult> list = new ArrayList<ParseRecSizeResult>();
        Document doc = parse(xml);
        if (doc == null) {
            return list;
        }
        NodeList items = doc.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            ParseRecSizeResult recSize = new ParseRecSizeResult();
            recSize.setName(text(item, "Name"));
            recSize.setIndex(text(item, "Index"));
            recSize.setSize(text(item, "Size"));
            recSize.setFramRate(text(item, "FramRate"));
            recSize.setType(text(item, "Type"));
            list.add(recSize);
        }
        return list;
    }

    /**
     * Cmd and Status of a `<Function>` reply; either is null when the reply lacks it.
     */
    private static ParseResult functionResult(Document doc) {
        ParseResult result = new ParseResult();
        result.setCmd(text(doc.getDocumentElement(), "Cmd"));
        result.setStatus(text(doc.getDocumentElement(), "Status"));
        return result;
    }

    /**
     * Parses the reply text, or returns null when it is null or not well-formed XML.
     */
    private static Document parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            Log.e(TAG, "unparsable reply: " + e.getMessage());
            return null;
        }
    }

    /**
     * Trimmed text of the first element named tag below parent, or null when there is none.
     */
    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return null;
        }
        return list.item(0).getTextContent().trim();
    }

}
