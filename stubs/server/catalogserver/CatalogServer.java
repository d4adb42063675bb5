// Stand-in for the audiobook web service, which cannot be had: a small catalog server on 127.0.0.1
// that answers the SOAP 1.1 operations TingShuService sends (any POST path ending in .asmx, with
// a SOAPAction header naming the operation exactly) from the data file /catalog.json
// (stubs/server-data) and its own click, download and search counters, and serves generated audio
// (/audio/<book>/<n>.mp3, whole or from a Range's first byte on), cover PNGs (/cover/<code>.png),
// the promotion feed (/push) and the promoted files (/push/<file>.apk). Test-only; run alone with
// main.
package catalogserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CatalogServer
{
	/** The software code the app asks GetVersionCode about. */
	public static final String APP_CODE = "130012";
	private static final String NS = "http://www.audiobook.example/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String[] FIELDS = { "Code", "Name", "Flag", "Path", "Counts", "DownUrl", "Author", "Remark",
			"Broadcaster", "UpTime", "Status", "Cover", "Type", "Popular" };

	/** The shape of catalog.json. */
	static class Data
	{
		Map<String, String> versions;
		Map<String, Integer> keywords;
		List<Map<String, String>> push;
		List<Map<String, String>> items;
	}

	private final Data data;
	private final Map<String, Map<String, String>> byCode = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Integer> clicks = new HashMap<String, Integer>();
	private final Map<String, Integer> downloads = new HashMap<String, Integer>();
	private long audioBytes;
	private final Gson gson = new Gson();
	private HttpServer server;
	private ExecutorService executor;

	private CatalogServer() throws IOException
	{
		InputStreamReader r = new InputStreamReader(CatalogServer.class.getResourceAsStream("/catalog.json"), "UTF-8");
		try
		{
			data = gson.fromJson(r, Data.class);
		}
		finally
		{
			r.close();
		}
		for (Map<String, String> item : data.items)
		{
			byCode.put(item.get("Code"), item);
		}
	}

	/** Starts a server on 127.0.0.1 at port (0 takes a free one). */
	public static CatalogServer start(int port) throws IOException
	{
		CatalogServer s = new CatalogServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException
	{
		CatalogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.base());
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String base()
	{
		return "http://127.0.0.1:" + port();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	/** Points the app's settings at this server. */
	public void setProperties()
	{
		System.setProperty("tingshu.url", base() + "/TingShuService.asmx");
		System.setProperty("tingshu.url2", base() + "/new/TIngshuService.asmx");
		System.setProperty("tingshu.push.url", base() + "/push");
	}

	/** The latest version GetVersionCode reports for the app's software code. */
	public synchronized void setVersionCode(String version)
	{
		data.versions.put(APP_CODE, version);
	}

	public synchronized int clicks(String code)
	{
		return count(clicks, code);
	}

	public synchronized int downloads(String code)
	{
		return count(downloads, code);
	}

	/** The bytes of audio sent so far. */
	public synchronized long audioBytes()
	{
		return audioBytes;
	}

	private static int count(Map<String, Integer> m, String key)
	{
		Integer n = m.get(key);
		return n == null ? 0 : n;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST") && path.endsWith(".asmx"))
			{
				soap(ex);
			}
			else if (ex.getRequestMethod().equals("GET"))
			{
				get(ex, path);
			}
			else
			{
				send(ex, 404, "text/plain", new byte[0]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private void get(HttpExchange ex, String path) throws IOException
	{
		String[] p = path.split("/");
		Map<String, String> item = p.length == 4 ? byCode.get(p[2]) : null;
		if (p.length == 4 && p[1].equals("audio") && item != null && isBook(item))
		{
			// "Range: bytes=<from>-" answers the rest of the file from that byte
			byte[] b = silentMp3();
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
			if (from >= b.length)
			{
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			if (from >= 0)
			{
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			}
			synchronized (this)
			{
				audioBytes += b.length - Math.max(from, 0);
			}
			send(ex, from >= 0 ? 206 : 200, "audio/mpeg", Arrays.copyOfRange(b, Math.max(from, 0), b.length));
		}
		else if (p.length == 3 && p[1].equals("cover") && p[2].endsWith(".png") && coverColor(p[2].substring(0, p[2].length() - 4)) != null)
		{
			BufferedImage img = new BufferedImage(85, 85, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(coverColor(p[2].substring(0, p[2].length() - 4)));
			g.fillRect(0, 0, 85, 85);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		}
		else if (path.equals("/push"))
		{
			List<Map<String, String>> feed = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : data.push)
			{
				Map<String, String> e = new LinkedHashMap<String, String>();
				e.put("code", d.get("code"));
				e.put("type", d.get("type"));
				e.put("cover", base() + "/cover/" + d.get("code") + ".png");
				e.put("name", d.get("name"));
				e.put("downUrl", base() + "/push/" + d.get("file") + ".apk");
				feed.add(e);
			}
			Collections.shuffle(feed);
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(feed).getBytes("UTF-8"));
		}
		else if (p.length == 3 && p[1].equals("push") && pushFile(p[2]) != null)
		{
			byte[] b = new byte[2048];
			byte[] name = pushFile(p[2]).getBytes("UTF-8");
			for (int i = 0; i < b.length; i++)
			{
				b[i] = name[i % name.length];
			}
			send(ex, 200, "application/vnd.android.package-archive", b);
		}
		else
		{
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** The colour of a known code's cover, or null for an unknown code. */
	private Color coverColor(String code)
	{
		boolean known = byCode.containsKey(code);
		for (Map<String, String> d : data.push)
		{
			known |= d.get("code").equals(code);
		}
		return known ? Color.getHSBColor((code.hashCode() & 0xff) / 255f, 0.45f, 0.85f) : null;
	}

	private String pushFile(String name)
	{
		for (Map<String, String> d : data.push)
		{
			if ((d.get("file") + ".apk").equals(name))
			{
				return d.get("file");
			}
		}
		return null;
	}

	/** Twelve silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), 5004 bytes. */
	private static byte[] silentMp3()
	{
		byte[] b = new byte[417 * 12];
		for (int i = 0; i < b.length; i += 417)
		{
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
			b[i + 3] = (byte) 0xC4;
		}
		return b;
	}

	private void soap(HttpExchange ex) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = child(f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement(), "Body");
		Element op = body == null ? null : child(body, null);
		String name = op == null ? "" : op.getLocalName();
		Map<String, String> a = new HashMap<String, String>();
		for (Node n = op == null ? null : op.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				a.put(n.getLocalName().toLowerCase(), n.getTextContent().trim());
			}
		}
		// like the real service, the SOAPAction header must name the operation exactly
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		boolean matched = ("\"" + NS + name + "\"").equals(action);
		String result = matched ? operation(name, a) : null;
		String xml;
		int status = 200;
		if (result == null)
		{
			status = 500;
			xml = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ escape(matched ? "Unknown operation " + name
							: "Server did not recognize the value of HTTP Header SOAPAction: " + action)
					+ "</faultstring></soap:Fault>";
		}
		else
		{
			xml = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + escape(result) + "</" + name
					+ "Result></" + name + "Response>";
		}
		xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + xml
				+ "</soap:Body></soap:Envelope>";
		send(ex, status, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	/** The result text of an operation, or null for one this server does not answer. */
	private synchronized String operation(String op, Map<String, String> a)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (op.equals("GetItemByParetCode"))
		{
			list = children(a.get("code"));
		}
		else if (op.equals("GetItemByCode"))
		{
			if (byCode.containsKey(a.get("code")))
			{
				list.add(byCode.get(a.get("code")));
			}
		}
		else if (op.equals("GetItemBySearch"))
		{
			String key = a.get("keyword");
			if (key.length() > 0)
			{
				data.keywords.put(key, count(data.keywords, key) + 1);
				for (Map<String, String> i : books())
				{
					if (i.get("Name").contains(key))
					{
						list.add(i);
					}
				}
			}
			list = first(list, a.get("num"));
		}
		else if (op.equals("GetItemFromNew"))
		{
			list = books();
			list.sort(Comparator.comparing((Map<String, String> i) -> i.get("UpTime")).reversed());
			list = first(list, a.get("num"));
		}
		else if (op.equals("GetItemFromHot"))
		{
			list = books();
			list.sort(Comparator.comparing((Map<String, String> i) -> popular(i)).reversed());
			list = first(list, a.get("num"));
		}
		else if (op.equals("GetKeyword"))
		{
			List<String> keys = new ArrayList<String>(data.keywords.keySet());
			keys.sort(Comparator.comparing((String k) -> data.keywords.get(k)).reversed());
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (String k : keys.subList(0, Math.min(keys.size(), Integer.parseInt(a.get("num")))))
			{
				out.add(Collections.singletonMap("Key", k));
			}
			return gson.toJson(out);
		}
		else if (op.equals("GetVersionCode"))
		{
			String v = data.versions.get(a.get("code"));
			if (v != null)
			{
				Map<String, String> i = new HashMap<String, String>();
				i.put("Code", a.get("code"));
				i.put("Name", "听书");
				i.put("Cover", "");
				i.put("Status", v);
				list.add(i);
			}
		}
		else if (op.equals("UpdateClickNumByFlag") || op.equals("UpdateDownNumByFlag"))
		{
			Map<String, Integer> m = op.equals("UpdateClickNumByFlag") ? clicks : downloads;
			m.put(a.get("code"), count(m, a.get("code")) + 1);
			return "1";
		}
		else
		{
			return null;
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : list)
		{
			out.add(reply(i));
		}
		return gson.toJson(out);
	}

	/** An item with every field the app reads; relative URLs get this server's base. */
	private Map<String, String> reply(Map<String, String> item)
	{
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String k : FIELDS)
		{
			String v = item.get(k);
			if (v == null)
			{
				v = k.equals("Cover") ? "/cover/" + item.get("Code") + ".png"
						: k.equals("DownUrl") ? item.get("Path")
						: k.equals("Counts") ? String.valueOf(children(item.get("Code")).size()) : "";
			}
			if (k.equals("Popular"))
			{
				v = String.valueOf(popular(item));
			}
			r.put(k, v != null && v.startsWith("/") ? base() + v : v == null ? "" : v);
		}
		return r;
	}

	/** The children of a code: two more digits a level; the two-digit codes sit under "00". */
	private List<Map<String, String>> children(String code)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : data.items)
		{
			String c = i.get("Code");
			if (code != null && !c.equals("00")
					&& (code.equals("00") ? c.length() == 2 : c.length() == code.length() + 2 && c.startsWith(code)))
			{
				list.add(i);
			}
		}
		return list;
	}

	private List<Map<String, String>> books()
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : data.items)
		{
			if (isBook(i))
			{
				list.add(i);
			}
		}
		return list;
	}

	private static boolean isBook(Map<String, String> item)
	{
		return Arrays.asList("1", "2").contains(item.get("Flag"));
	}

	private int popular(Map<String, String> item)
	{
		String p = item.get("Popular");
		return (p == null ? 0 : Integer.parseInt(p)) + count(clicks, item.get("Code")) + count(downloads, item.get("Code"));
	}

	private static List<Map<String, String>> first(List<Map<String, String>> list, String num)
	{
		return new ArrayList<Map<String, String>>(list.subList(0, Math.min(list.size(), Integer.parseInt(num))));
	}

	private static Element child(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
			{
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
