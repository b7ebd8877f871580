/*
 * Tests the ICY stream-metadata helper IcyStreamMetaCommon: parsing of the "key='value';" block,
 * how a finished read turns streamTitle into the shared metadata in Z_HelperClass, and a real read
 * from a local StreamServer. post() drives onPostExecute directly, so the tests can feed titles
 * one after another without a network. emptyCount and the metadata are static and carry over
 * between tests, which is why reset() clears both first.
 */
package de.taldavo.benradioclock.favs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.taldavo.benradioclock.helper.IcyStreamMetaCommon;
import de.taldavo.benradioclock.helper.Z_HelperClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Map;

import stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class FavsIcyMetaTest {

    @Before
    public void reset() {
        // The run of empty reads is counted in this static, so without the reset one test's empty
        // posts would count towards the next test's limit.
        IcyStreamMetaCommon.emptyCount = 0;
        Z_HelperClass.setMetaData("");
    }

    private static void post(String title) {
        // A fresh task per post, so only the static emptyCount and the stored metadata link one
        // post to the next.
        IcyStreamMetaCommon task = new IcyStreamMetaCommon();
        task.streamTitle = title;
        // Runs the step that follows a fetch, on whatever streamTitle holds, so no network is
        // involved.
        task.onPostExecute(null);
    }

    @Test
    public void parseKeepsOnlyQuotedLetterKeys() {
        // Both entries parse, and the empty value is kept as "" rather than dropped, hence the
        // size of 2.
        Map<String, String> m = IcyStreamMetaCommon.parseMetadata("StreamTitle='A - B';StreamUrl='';");
        assertEquals("A - B", m.get("StreamTitle"));
        assertEquals("", m.get("StreamUrl"));
        assertEquals(2, m.size());
        // a quote or ';' inside the value, or a key with digits, drops the entry
        assertFalse(IcyStreamMetaCommon.parseMetadata("StreamTitle='It's';").containsKey("StreamTitle"));
        assertFalse(IcyStreamMetaCommon.parseMetadata("StreamTitle='A;B';").containsKey("StreamTitle"));
        assertEquals(0, IcyStreamMetaCommon.parseMetadata("Title2='x';").size());
    }

    @Test
    public void titleKeptOverShortGapsAndClearedAfterTenEmptyReads() {
        post("Band - Song");
        assertEquals("Band - Song", Z_HelperClass.getMetaData());
        for (int i = 0; i < 9; i++) {
            post("");
        }
        assertEquals("Band - Song", Z_HelperClass.getMetaData());
        post("");
        assertEquals("", Z_HelperClass.getMetaData());
        // a title in between starts the count again
        post("Band - Song");
        for (int i = 0; i < 9; i++) {
            post("");
        }
        assertEquals("Band - Song", Z_HelperClass.getMetaData());
    }

    @Test
    public void trackIdsAndMarkupGiveEmptyTitleAndUtf8IsMapped() {
        // These are UTF-8 bytes that have been read as single-byte characters. The assertion
        // expects the real letters back.
        post("M\u00c3\u00bcller - Stra\u00c3\u009fe");
        assertEquals("Müller - Straße", Z_HelperClass.getMetaData());
        post("\u00c3\u00961 live");
        assertEquals("Ö1 live", Z_HelperClass.getMetaData());
        // A title in the TrackId form empties the metadata at once, without waiting for ten empty
        // reads.
        post("TrackId=123");
        assertEquals("", Z_HelperClass.getMetaData());
        post("Band - Song");
        // Markup with an attribute also gives an empty title, and it clears the valid title posted
        // just before.
        post("song text=\"x\"");
        assertEquals("", Z_HelperClass.getMetaData());
    }

    @Test
    public void readsFirstTitleBlockOfTheStreamAndNothingFromNonIcyAnswers() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl carries whichever port was
        // picked.
        StreamServer server = new StreamServer(0);
        try {
            server.setTitle("Crooked Band - No One Sings");
            IcyStreamMetaCommon meta = new IcyStreamMetaCommon(new URL(server.getBaseUrl() + "/stream"));
            assertEquals("Crooked Band - No One Sings", meta.getStreamTitle());
            // getTitle returns the part after " - " in the stream title.
            assertEquals("No One Sings", meta.getTitle());
            // A path that does not answer with ICY metadata yields an empty title instead of an
            // exception.
            assertEquals("", new IcyStreamMetaCommon(new URL(server.getBaseUrl() + "/fail")).getStreamTitle());
        } finally {
            server.stop();
        }
    }
}
