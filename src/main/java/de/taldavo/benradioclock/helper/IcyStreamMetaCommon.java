/*
 * Reads the now-playing title from an ICY radio stream in the background and passes it on to
 * Z_HelperClass.setMetaData. doInBackground builds a second instance for the URL in params[1],
 * whose getStreamTitle runs getMetadata, refreshMeta and readMetadata to open the stream, find the
 * metadata interval, read one metadata block and parse it into key/value pairs. onPostExecute then
 * repairs the title, discards some values, and tracks empty results in the static emptyCount,
 * which is shared by every task so that empty reads from successive tasks add up.
 */
package de.taldavo.benradioclock.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyStreamMetaCommon extends AsyncTask {
    /**
     * Stays null until readMetadata completes a parse, so getMetadata reads the stream on first
     * use and again after a failed read.
     */
    public Map metadata = null;
    public String streamTitle = "";
    /**
     * Holds the map the last title getter used.
     */
    public Map metadataMap;
    protected URL streamUrl;

    /**
     * Runs on the main thread after doInBackground. Only ten or more consecutive empty titles
     * reset the published metadata to empty, so a single failed read leaves the previous title in
     * place.
     */
    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        
        if (streamTitle.isEmpty()) {
            emptyCount++;
        }
        else {
            emptyCount = 0;
        }
        
        if (emptyCount >= 10 && streamTitle.isEmpty()) {
            try {
                Z_HelperClass.setMetaData("");
            }
            catch (Exception ignored) {
                streamTitle = "";
            }
        }
        else if (!streamTitle.isEmpty()) {
            // readMetadata turns each byte into one char, so a letter sent as two UTF-8 bytes
            // arrives as two chars; these replacements map such pairs back to the intended
            // character.
            streamTitle = streamTitle.replaceAll("\u00c3\u009f", "ß");
            streamTitle = streamTitle.replaceAll("\u00c3\u00a4", "ä");
            streamTitle = streamTitle.replaceAll("\u00c3\u00b6", "ö");
            streamTitle = streamTitle.replaceAll("\u00c3\u00bc", "ü");
            streamTitle = streamTitle.replaceAll("\u00c3\u0084", "Ä");
            streamTitle = streamTitle.replaceAll("\u00c3\u0096", "Ö");
            streamTitle = streamTitle.replaceAll("\u00c3\u0153", "Ü");
            streamTitle = streamTitle.replaceAll("\u00c3\u00961", "Ö1");
            streamTitle = streamTitle.replaceAll("\u00c3\u00963", "Ö3");
            streamTitle = streamTitle.replaceAll("\u00c3\u009c", "Ü");
            streamTitle = streamTitle.replaceAll("\u00c3\u0083\u00c2\u00ab", "ë");
            streamTitle = streamTitle.replaceAll("\u00c3\u00a9", "é");
            streamTitle = streamTitle.replaceAll("\u00c3\u00a9", "é");
            streamTitle = streamTitle.replaceAll("\u00c3\u0089", "É");
            streamTitle = streamTitle.replaceAll("\u00c3\u00a6", "æ");
            streamTitle = streamTitle.replaceAll("\u00c3\u00a5", "å");
            streamTitle = streamTitle.replaceAll("\u00c3\u00a2", "a");
            streamTitle = streamTitle.replaceAll("\u00c3\u00b8", "ø");
            
            // Titles containing these markers are blanked before being published.
            if (streamTitle.toLowerCase().contains("trackid") || streamTitle.toLowerCase().contains("text=\"")) {
                streamTitle = "";
            }
            
            Z_HelperClass.setMetaData(streamTitle);
        }
    }
    
    public IcyStreamMetaCommon(URL streamUrl) {
        this.streamUrl = streamUrl;
    }
    
    public IcyStreamMetaCommon() {
    }
    
    /**
     * Splits on semicolons and keeps only pieces that are wholly key='value' with a letters-only
     * key, e.g. StreamTitle='A - B';StreamUrl=''; yields StreamTitle mapped to A - B and StreamUrl
     * to an empty string. An empty input gives an empty map.
     */
    public static Map<String, String> parseMetadata(String metadataString) {
        Map<String, String> metadata = new HashMap<String, String>();
        String[] metadataArray = metadataString.split(";");
        for (int i = 0; i < metadataArray.length; i++) {
            //RegExr ist hilfreich
            Pattern mPattern = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
            Matcher mMatcher = mPattern.matcher(metadataArray[i]);
            if (mMatcher.find()) {
                metadata.put(mMatcher.group(1), mMatcher.group(2));
            }
        }
        return metadata;
    }
    
    public final synchronized void readMetadata() {
        InputStream stream = null;
        try {
            URLConnection con = streamUrl.openConnection();
            // Icy-MetaData 1 asks the server to interleave metadata blocks with the audio bytes.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", null);
            con.connect();
        
            Map<String, List<String>> headers = con.getHeaderFields();
            int metadataOffset = 0;
            stream = con.getInputStream();
        
            // icy-metaint is the number of audio bytes between metadata blocks; when the HTTP
            // headers lack it, the stream itself is scanned for a header block.
            if (headers.containsKey("icy-metaint")) {
                // Headers are sent via HTTP
                metadataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
            }
            else {
                // Headers are sent within a stream
                StringBuilder strHeaders = new StringBuilder();
                char c;
                while ((c = (char) stream.read()) != -1) {
                    strHeaders.append(c);
                    
                    // Gives up with an empty title after 512 characters without the blank line
                    // that ends the headers.
                    if (strHeaders.length() > 512) {
                        streamTitle = "";
                        return;
                    }
                    // End of headers?
                    if (strHeaders.length() > 5 && (strHeaders.substring((strHeaders.length() - 4), strHeaders.length()).equals("\r\n\r\n"))) {
                        break;
                    }
                }
                // Match headers to get metadata offset within a stream
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(strHeaders.toString());
                if (m.find()) {
                    metadataOffset = Integer.parseInt(m.group(2));
                }
            }
        
            // Read metadata
            int b;
            int count = 0;
            // This placeholder keeps the break below from firing before the length byte has been
            // read.
            int metaDataLength = 4080; // 4080 is the max length
            boolean inData = false;
            StringBuilder metaData = new StringBuilder();
            // Stream position should be either at the beginning or right after headers
            while ((b = stream.read()) != -1) {
                count++;
            
                // Length of the metadata
                if (count == metadataOffset + 1) {
                    metaDataLength = b * 16;
                }
            
                if (count > metadataOffset + 1 && count <= (metadataOffset + 1 + metaDataLength)) {
                    inData = true;
                }
                else {
                    inData = false;
                }
                if (inData) {
                    // Zero bytes pad the end of the block and are skipped.
                    if (b != 0) {
                        metaData.append((char) b);
                    }
                }
                // Stops after the last block byte; a length byte of 0 stops the loop at that byte,
                // leaving the metadata empty.
                if (count > (metadataOffset + metaDataLength)) {
                    break;
                }
            }
        
            // Set the data
            metadata = parseMetadata(metaData.toString());
        
            // Close
            stream.close();
        }
        catch (Exception e) {
            // Any failure, including an unparsable interval, leaves metadata null and the title
            // empty.
            streamTitle = "";
        }
        finally {
            // Also closes the stream when the in-stream headers run too long or a read fails.
            try { if (stream != null) stream.close(); } catch (IOException ignored) {}
        }
    }
    
    /**
     * Static, so it counts consecutive empty results across all tasks.
     */
    public static int emptyCount = 0;
    @Override
    public Object doInBackground(Object[] params) {
        Context context = (Context) params[0];
        String streamURLString = (String) params[1];
        streamTitle = "";
        try {
            URL streamUrl = new URL(streamURLString);
            IcyStreamMetaCommon metaCommon = new IcyStreamMetaCommon(streamUrl);
            streamTitle = metaCommon.getStreamTitle();
        } catch (IOException e) {
            Z_HelperClass.logd("***meta data error!***");
            Z_HelperClass.logd(Log.getStackTraceString(e));
            streamTitle = "";
        }
        
        return null;
    }

    /**
     * Reads the stream only when nothing is cached; after a failed read this returns null.
     */
    public Map<String, String> getMetadata() {
        if (metadata == null) {
            refreshMeta();
        }
        return metadata;
    }

    /**
     * A null map throws inside the try, so a failed read ends as an empty string, as does a block
     * without StreamTitle.
     */
    public String getStreamTitle() {
        try {
            metadataMap = getMetadata();
            if (!metadataMap.containsKey("StreamTitle")) {
                return "";
            }
            return (String) metadataMap.get("StreamTitle");
        } catch(Exception e){
            streamTitle = "";
            return "";
        }
    }

    /**
     * Keeps the text after the first hyphen, so "Artist - Song" gives "Song"; without a hyphen
     * indexOf is -1 and the whole title comes back trimmed.
     */
    public String getTitle() {
        try {
            metadataMap = getMetadata();
            String streamTitle = "";
            if (!metadataMap.containsKey("StreamTitle")) {
                return "";
            }
            //Crooked Vultures - No One Loves Me
            streamTitle = (String) metadataMap.get("StreamTitle");
            streamTitle = streamTitle.substring((streamTitle.indexOf("-") + 1)).trim();
            return streamTitle;
        }catch(Exception e){
            streamTitle = "";
            return "";
        }
    }

    /**
     * This and readMetadata lock the same instance, so reads on one instance run one at a time.
     */
    public synchronized void refreshMeta() {
        readMetadata();
    }

}
