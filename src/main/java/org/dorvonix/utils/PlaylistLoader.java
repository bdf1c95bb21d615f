/*
 * Downloads an M3U playlist line by line and turns it into channel groups keyed by group-title, in
 * first-seen order. An #EXTM3U header naming url-tvg makes it fetch and parse the XMLTV guide
 * first, so later channels get the programmes of their tvg-id. Each #EXTINF line holds its
 * attributes and name until the next non-comment line, the stream URL, completes the channel.
 * Network and parse errors propagate to the caller.
 */
package org.dorvonix.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dorvonix.model.ArchiveEntry;
import org.dorvonix.model.Channel;
import org.dorvonix.model.ChannelGroup;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an M3U playlist and the XMLTV guide that its url-tvg names. Blocks: call it off the main thread.
 */
public final class PlaylistLoader {

	/**
	 * Matches name="value" pairs; names may hold letters, digits, underscores and hyphens.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

	/** The groups in playlist order. The key, when set, goes on the request as the parameter key. */
	public static List<ChannelGroup> load(String playlist, String key) throws Exception {
		if (key != null && !key.isEmpty()) {
			// The key is URL-encoded so characters such as & or spaces do not break the query.
			playlist += (playlist.contains("?") ? "&" : "?") + "key=" + URLEncoder.encode(key, "UTF-8");
		}
		Map<String, ChannelGroup> groups = new LinkedHashMap<String, ChannelGroup>();
		Map<String, List<ArchiveEntry>> guide = new HashMap<String, List<ArchiveEntry>>();
		// Attributes of the last #EXTINF not yet matched with a URL, and null otherwise, so a URL
		// line without one is skipped.
		Map<String, String> attributes = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(playlist).openStream(), "UTF-8"))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				// The guide must come before the channels; channels read before it get no
				// programmes.
				if (line.startsWith("#EXTM3U") && line.contains("url-tvg=")) {
					guide = loadGuide(attributes(line).get("url-tvg"));
				} else if (line.startsWith("#EXTINF")) {
					// The name follows the first comma after the quoted attributes.
					int comma = line.indexOf(',', line.lastIndexOf('"') + 1);
					// Example: #EXTINF:-1 tvg-id="a" group-title="News",News One gives tvg-id a,
					// group-title News and name News One.
					attributes = attributes(line.substring(0, comma));
					attributes.put("name", line.substring(comma + 1).trim());
				} else if (attributes != null && line.length() > 0 && !line.startsWith("#")) {
					// Channels without a group-title share a group titled with the empty string.
					String title = attributes.getOrDefault("group-title", "");
					groups.putIfAbsent(title, new ChannelGroup(title, new ArrayList<Channel>()));
					// censored="1" marks the channel protected.
					Channel channel = new Channel(attributes.get("name"), line, "1".equals(attributes.get("censored")));
					channel.getProgrammes().addAll(guide.getOrDefault(attributes.get("tvg-id"), new ArrayList<ArchiveEntry>()));
					groups.get(title).getChannels().add(channel);
					// Clears the attributes so the next URL line needs its own #EXTINF.
					attributes = null;
				}
			}
		}
		return new ArrayList<ChannelGroup>(groups.values());
	}

	private static Map<String, String> attributes(String line) {
		Map<String, String> result = new HashMap<String, String>();
		Matcher matcher = ATTRIBUTE.matcher(line);
		while (matcher.find()) {
			result.put(matcher.group(1), matcher.group(2));
		}
		return result;
	}

	/** Each guide id's programmes, sorted by start. */
	private static Map<String, List<ArchiveEntry>> loadGuide(String url) throws Exception {
		// Start and stop values carry a zone offset after the time, which this pattern parses.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ENGLISH);
		Map<String, List<ArchiveEntry>> guide = new HashMap<String, List<ArchiveEntry>>();
		NodeList nodes;
		try (InputStream in = new URL(url).openStream()) {
			nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("programme");
		}
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// Groups the entries by their channel attribute, which matches a playlist tvg-id.
			guide.computeIfAbsent(element.getAttribute("channel"), channel -> new ArrayList<ArchiveEntry>()).add(new ArchiveEntry(
					text(element, "title"), text(element, "desc"), format.parse(element.getAttribute("start")).getTime() / 1000,
					format.parse(element.getAttribute("stop")).getTime() / 1000));
		}
		for (List<ArchiveEntry> entries : guide.values()) {
			// Sorted by start so that Channel.getProgrammes returns the programme on now first.
			entries.sort((a, b) -> Long.compare(a.getTimeFrom(), b.getTimeFrom()));
		}
		return guide;
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		// A missing tag gives an empty string.
		return (nodes.getLength() > 0) ? nodes.item(0).getTextContent() : "";
	}

}
