/*
 * Checks SendCmdParseEntity's XML reply parsers and its sendCommand. The single-reply parsers
 * return a ParseResult or null, and the list parsers return items in reply order or an empty list.
 * sendCommand returns the HTTP body or null. The first two tests parse literal strings only. The
 * third starts an NtkCamera at Util.getDeciceIP() and stops it in finally, so its last call finds
 * no server.
 */
package com.drarilor.mobile.firefly.entity;

import com.drarilor.mobile.firefly.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.NtkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendCmdParseEntityTest {

    /**
     * XML declaration that some test replies start with; the parsers handle replies with and
     * without it.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    @Test
    public void functionRepliesGiveStatusValueAndString() {
        // Cmd and Status come back as strings, so -1 stays the text "-1".
        ParseResult r = SendCmdParseEntity.qryResult(XML + "<Function>\n<Cmd>2001</Cmd>\n<Status>-1</Status>\n</Function>\n");
        assertEquals("2001", r.getCmd());
        assertEquals("-1", r.getStatus());
        // The value comes back trimmed and as a string. 34359726080 is beyond the int range, so
        // keeping it as text loses nothing.
        r = SendCmdParseEntity.qryResultValue(XML + "<Function><Cmd>3017</Cmd><Status>0</Status><Value> 34359726080 </Value></Function>");
        assertEquals("0", r.getStatus());
        assertEquals("34359726080", r.getValue());
        // This reply has no XML declaration, so the parsers do not need one.
        r = SendCmdParseEntity.qryResultString("<Function><Cmd>3012</Cmd><Status>0</Status><String>V1.2</String></Function>");
        assertEquals("V1.2", r.getString());
        // a part missing from the reply is null; no reply or an unparsable one gives no result
        r = SendCmdParseEntity.qryResultValue("<Function><Cmd>3024</Cmd></Function>");
        assertNull(r.getStatus());
        assertNull(r.getValue());
        // Null, empty, HTML and plain-text replies give null from each single-reply parser. The
        // two list parsers give an empty list, not null.
        for (String bad : new String[]{null, "", "<html>404 Not Found", "Status 0"}) {
            assertNull(SendCmdParseEntity.qryResult(bad));
            assertNull(SendCmdParseEntity.qryResultValue(bad));
            assertNull(SendCmdParseEntity.qryResultString(bad));
            assertNull(SendCmdParseEntity.qryFileListResult(bad));
            assertNull(SendCmdParseEntity.qryWifiResult(bad));
            assertTrue(SendCmdParseEntity.qryDeviceStatusListResult(bad).isEmpty());
            assertTrue(SendCmdParseEntity.qryRecSizeListResult(bad).isEmpty());
        }
    }

    @Test
    public void listRepliesKeepTheirOrder() {
        // Cmd and Status pairs are read in order, each pair becoming one result, so the second
        // result is 8027 with status 1.
        List<ParseResult> status = SendCmdParseEntity.qryDeviceStatusListResult(
                "<Function>\n<Cmd>2003</Cmd>\n<Status>2</Status>\n<Cmd>8027</Cmd>\n<Status>1</Status>\n</Function>");
        assertEquals(2, status.size());
        assertEquals("8027", status.get(1).getCmd());
        assertEquals("1", status.get(1).getStatus());

        // Each File element becomes a FileItem whose fields keep the raw text: FPATH keeps its
        // backslashes and SIZE stays the string 3000.
        List<FileItem> files = SendCmdParseEntity.qryFileListResult(XML + "<LIST><ALLFile>"
                + "<File><NAME>B.MP4</NAME><FPATH>A:\\CARDV\\MOVIE\\B.MP4</FPATH><SIZE>3000</SIZE>"
                + "<TIMECODE>20261201100000</TIMECODE><TIME>2026/12/01 10:00:00</TIME></File>"
                + "<File><NAME>A.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\A.JPG</FPATH><SIZE>12</SIZE>"
                + "<TIMECODE>1</TIMECODE><TIME>2026/12/01 10:10:00</TIME></File></ALLFile></LIST>").getFileItemList();
        assertEquals(2, files.size());
        assertEquals("B.MP4", files.get(0).NAME);
        assertEquals("A:\\CARDV\\MOVIE\\B.MP4", files.get(0).FPATH);
        assertEquals("3000", files.get(0).SIZE);
        assertEquals("2026/12/01 10:10:00", files.get(1).TIME);
        // An empty ALLFile gives a result holding an empty list, not null.
        assertTrue(SendCmdParseEntity.qryFileListResult("<LIST><ALLFile/></LIST>").getFileItemList().isEmpty());

        // XML entities in PASSPHRASE are decoded, and a missing PASSPHRASE gives null.
        assertEquals("a&b<c>", SendCmdParseEntity.qryWifiResult(
                "<LIST><SSID>Firefly8X</SSID><PASSPHRASE>a&amp;b&lt;c&gt;</PASSPHRASE></LIST>").getPASSPHRASE());
        assertNull(SendCmdParseEntity.qryWifiResult("<LIST><SSID>Firefly8X</SSID></LIST>").getPASSPHRASE());

        // Each Item is one entry, in order. An empty Name reads as the empty string, not null as
        // for a missing element.
        List<ParseRecSizeResult> sizes = SendCmdParseEntity.qryRecSizeListResult("<LIST><Item><Name>1920x1080P30</Name>"
                + "<Index>0</Index></Item><Item><Name></Name><Index>3</Index><Size>720P</Size></Item></LIST>");
        assertEquals(2, sizes.size());
        assertEquals("1920x1080P30", sizes.get(0).getName());
        assertEquals("3", sizes.get(1).getIndex());
        assertEquals("", sizes.get(1).getName());
        assertEquals("720P", sizes.get(1).getSize());
    }

    @Test
    public void sendCommandGivesTheBodyOrNull() throws Exception {
        String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012";
        NtkCamera camera = NtkCamera.start(Util.getDeciceIP());
        try {
            // qryResultString parses the body sendCommand returns into the string the camera
            // reports for 3012.
            assertEquals("NTK-STANDIN-V1.0", SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand(url, 3012)).getString());
            // a 404 is no reply
            assertNull(SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/CARDV/NONE.JPG", 0));
        } finally {
            camera.stop();
        }
        // After stop nothing answers at the address, so sendCommand returns null and does not
        // throw.
        assertNull(SendCmdParseEntity.sendCommand(url, 3012));
    }
}
