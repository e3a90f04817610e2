// Stand-in for the app's material and community server, which cannot be had: a small loopback server
// (the JDK's com.sun.net.httpserver) that answers the requests the store, the home screen, the
// resource pack and the font SDK stand-in make, each answer computed from a data folder. Kept out of
// the app's classes. Start: java stubs/server/videoeditor/StoreServer.java PORT DATA_FOLDER
package videoeditor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The data folder: {@code theme/}, {@code sticker/}, {@code sound/} hold one folder per material,
 * named by its id, whose files are its package; {@code music/} holds one folder per category (by
 * id), each holding its music the same way. Next to a folder {@code <id>}, {@code <id>.properties}
 * (name, paper, ver_code, is_pro, music_id, pic) and {@code <id>.png} (its icon) are optional.
 * {@code featured/} and {@code banner/} hold {@code <id>.properties} entries with {@code <id>.png};
 * a theme's preview and a feed entry's video are {@code theme/<id>.mp4} and {@code featured/<id>.mp4}.
 * {@code pack/} is the resource pack, whose {@code theme_new/<id>material/} folders are also the
 * packages of the 3D themes {@code <id>}; {@code gif/} the edit-skill GIFs; {@code font/} the fonts;
 * {@code help.html} the settings help page. Missing placeholders are made at start, the videos with
 * Debian's ffmpeg.
 */
public class StoreServer {
	static final int PAGE = 50;
	final File data;
	/** Likes counted while the server runs, by feed entry id. */
	final Map<String, Integer> likes = new ConcurrentHashMap<String, Integer>();

	StoreServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("material and community server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Fills the data folder with what is missing and serves it on 127.0.0.1 (port 0: any free one). */
	public static HttpServer start(int port, File data) throws IOException {
		new Seeds(data).make();
		final StoreServer store = new StoreServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				store.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				store.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String res = base + "/res/";
		if (path.equals("/m")) {
			material(ex, q, res);
		} else if (path.equals("/themeClient/getThemes.htm")) {
			json(ex, list("theme", 5, num(body, "startId"), res, "retCode"));
		} else if (path.equals("/soundClient/getSounds.htm")) {
			json(ex, list("sound", 4, num(body, "startId"), res, "retCode"));
		} else if (path.equals("/musicClient/getMusics.htm")) {
			json(ex, list("music/" + num(body, "typeId"), 7, num(body, "startId"), res, "retCode"));
		} else if (path.equals("/musicClient/getMusicTypeList.htm")) {
			json(ex, categories(num(body, "startId"), res));
		} else if (path.matches("/(theme|music|sound)Client/downloadMaterial\\.htm")) {
			pkg(ex, q);
		} else if (path.equals("/api/v1/medium/featured.json")) {
			json(ex, feed(parse(q.get("page"), 1), res));
		} else if (path.matches("/api/v1/medium/[^/]+/like_media") && ex.getRequestMethod().equals("POST")) {
			String id = path.split("/")[4];
			if (!new File(data, "featured/" + id + ".properties").isFile()) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			likes.merge(id, 1, Integer::sum);
			json(ex, "{\"meta\":{\"code\":200},\"likes\":{\"count\":" + likeCount(id) + "}}");
		} else if (path.equals("/zip/theme_new.zip")) {
			send(ex, 200, "application/zip", zip(new File(data, "pack"), true));
		} else if (path.startsWith("/res/") || path.startsWith("/gif/")) {
			file(ex, new File(path.startsWith("/gif/") ? new File(data, "gif") : data, path.substring(5)));
		} else if (path.equals("/font/list")) {
			json(ex, fonts());
		} else if (path.startsWith("/font/")) {
			file(ex, new File(data, path.substring(1)));
		} else {
			// sign-in, app wall, download reports, native library and update links stay unserved
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** The material/ads base: getMaterialUrl() + action. Unserved actions answer ret 0. */
	void material(HttpExchange ex, Map<String, String> q, String res) throws IOException {
		String action = q.getOrDefault("action", "");
		if (action.equals("getMaterialList")) {
			int item = parse(q.get("item"), PAGE);
			int page = Math.max(1, parse(q.get("page"), 1));
			json(ex, page("sticker", 1, (page - 1) * item, item, res, "ret", 0));
		} else if (action.equals("downMaterialItem")) {
			pkg(ex, q);
		} else if (action.equals("homeTopAdvert")) {
			json(ex, banner(res));
		} else if (action.equals("getSettingHelp")) {
			file(ex, new File(data, "help.html"));
		} else {
			// update check, device report, unlock query, material versions: "nothing new"
			json(ex, "{\"ret\":0}");
		}
	}

	// ---- lists ----

	/** The material folders (numeric names) of a folder, by id. */
	static List<File> folders(File dir) {
		List<File> out = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() && f.getName().matches("\\d+")) {
					out.add(f);
				}
			}
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName())));
		return out;
	}

	static Properties props(File f) {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	/** A page of materials after startId, with nextStartId the last id given. */
	String list(String dir, int type, int startId, String res, String retKey) throws IOException {
		int from = 0;
		for (File f : folders(new File(data, dir))) {
			if (Integer.parseInt(f.getName()) <= startId) {
				from++;
			}
		}
		return page(dir, type, from, PAGE, res, retKey, startId);
	}

	String page(String dir, int type, int from, int count, String res, String retKey, int startId) throws IOException {
		List<File> all = folders(new File(data, dir));
		StringBuilder sb = new StringBuilder();
		int next = startId;
		for (int i = from; i < all.size() && i < from + count; i++) {
			File f = all.get(i);
			String id = f.getName();
			Properties p = props(new File(f.getParentFile(), id + ".properties"));
			String rel = rel(f);
			String[] files = f.list();
			Arrays.sort(files);
			String pic = p.getProperty("pic", type == 5 ? rel + ".mp4" : rel + "/" + (files.length > 0 ? files[0] : ""));
			next = Integer.parseInt(id);
			sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(id)
					.append(",\"material_name\":").append(str(p.getProperty("name", "Material " + id)))
					.append(",\"material_paper\":").append(str(p.getProperty("paper", "")))
					.append(",\"material_icon\":").append(str(rel + ".png"))
					.append(",\"material_pic\":").append(str(pic))
					.append(",\"material_type\":").append(type)
					.append(",\"ver_code\":").append(p.getProperty("ver_code", "1"))
					.append(",\"file_size\":").append(zip(f, false).length)
					.append(",\"is_pro\":").append(p.getProperty("is_pro", "0"))
					.append(",\"is_new\":0,\"is_ver_update\":0")
					.append(",\"music_id\":").append(p.getProperty("music_id", "0"))
					.append(",\"price\":").append(p.getProperty("price", "0"))
					.append(",\"pub_time\":").append(str(new java.text.SimpleDateFormat("yyyy-MM-dd").format(f.lastModified())))
					.append(",\"material_sort\":0,\"material_detail\":\"\"}");
		}
		return "{\"" + retKey + "\":1,\"nextStartId\":" + next + ",\"resource_url\":" + str(res)
				+ ",\"materiallist\":[" + sb + "]}";
	}

	String categories(int startId, String res) {
		StringBuilder sb = new StringBuilder();
		int next = startId;
		for (File f : folders(new File(data, "music"))) {
			String id = f.getName();
			if (Integer.parseInt(id) <= startId) {
				continue;
			}
			Properties p = props(new File(f.getParentFile(), id + ".properties"));
			next = Integer.parseInt(id);
			sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(id)
					.append(",\"name\":").append(str(p.getProperty("name", "Music " + id)))
					.append(",\"icon_url\":").append(str(res + rel(f) + ".png"))
					.append(",\"ver_code\":").append(p.getProperty("ver_code", "1")).append('}');
		}
		return "{\"retCode\":1,\"nextStartId\":" + next + ",\"musicTypelist\":[" + sb + "]}";
	}

	/** The feed, ten entries a page, newest first. */
	String feed(int page, String res) {
		List<File> entries = entries("featured");
		StringBuilder sb = new StringBuilder("[");
		for (int i = (page - 1) * 10; i >= 0 && i < entries.size() && i < page * 10; i++) {
			File f = entries.get(entries.size() - 1 - i);
			String id = f.getName().replace(".properties", "");
			Properties p = props(f);
			String user = p.getProperty("username", "user" + id);
			sb.append(sb.length() == 1 ? "" : ",").append("{\"id\":").append(str(id))
					.append(",\"link\":").append(str(res + "featured/" + id + ".png"))
					.append(",\"created_time\":").append(f.lastModified())
					.append(",\"videos\":{\"low_resolution\":{\"url\":").append(str(res + "featured/" + id + ".mp4")).append("}}")
					.append(",\"images\":{\"low_resolution\":{\"url\":").append(str(res + "featured/" + id + ".png")).append("}}")
					.append(",\"likes\":{\"count\":").append(likeCount(id)).append('}')
					.append(",\"user\":{\"username\":").append(str(user))
					.append(",\"profile_picture\":").append(str(res + "featured/" + id + ".png"))
					.append(",\"full_name\":").append(str(p.getProperty("full_name", user)))
					.append(",\"id\":").append(str(user)).append("}}");
		}
		return sb.append(']').toString();
	}

	int likeCount(String id) {
		return parse(props(new File(data, "featured/" + id + ".properties")).getProperty("likes"), 0) + likes.getOrDefault(id, 0);
	}

	String banner(String res) {
		StringBuilder sb = new StringBuilder();
		for (File f : entries("banner")) {
			String id = f.getName().replace(".properties", "");
			Properties p = props(f);
			sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(id)
					.append(",\"name\":").append(str(p.getProperty("name", "banner" + id)))
					.append(",\"type\":").append(p.getProperty("type", "1"))
					.append(",\"advert_activity\":").append(str(p.getProperty("activity", "")))
					.append(",\"advert_url\":").append(str(p.getProperty("url", "")))
					.append(",\"pic_url\":").append(str(res + "banner/" + id + ".png")).append('}');
		}
		return "{\"ret\":1,\"advertlist\":[" + sb + "]}";
	}

	String fonts() {
		StringBuilder sb = new StringBuilder();
		File[] files = new File(data, "font").listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String n = f.getName();
				sb.append(sb.length() == 0 ? "" : ",").append("{\"title\":").append(str(n.replaceAll("\\.[^.]*$", "")))
						.append(",\"file\":").append(str("/font/" + n)).append(",\"size\":").append(f.length()).append('}');
			}
		}
		return "{\"ret\":1,\"fonts\":[" + sb + "]}";
	}

	/** The {@code <id>.properties} entries of a folder, by id. */
	List<File> entries(String dir) {
		List<File> out = new ArrayList<File>();
		File[] files = new File(data, dir).listFiles((d, n) -> n.matches("\\d+\\.properties"));
		if (files != null) {
			out.addAll(Arrays.asList(files));
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(a.getName().split("\\.")[0]), Long.parseLong(b.getName().split("\\.")[0])));
		return out;
	}

	// ---- packages ----

	/** A material's package: the probe gets its size in ContentLengths, the fetch its RANGE. */
	void pkg(HttpExchange ex, Map<String, String> q) throws IOException {
		File folder = find(q.get("materialId"));
		if (folder == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] zip = zip(folder, false);
		if (q.containsKey("isFirst")) {
			ex.getResponseHeaders().set("ContentLengths", String.valueOf(zip.length));
			send(ex, 200, "application/zip", new byte[0]);
			return;
		}
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("RANGE");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			from = Math.min(zip.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
		}
		send(ex, from > 0 ? 206 : 200, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
	}

	File find(String id) {
		if (id == null || !id.matches("\\d+")) {
			return null;
		}
		File theme3d = new File(data, "pack/theme_new/" + id + "material");
		if (theme3d.isDirectory()) {
			return theme3d;
		}
		List<File> all = new ArrayList<File>();
		for (String dir : new String[]{"theme", "sticker", "sound"}) {
			all.addAll(folders(new File(data, dir)));
		}
		for (File cat : folders(new File(data, "music"))) {
			all.addAll(folders(cat));
		}
		for (File f : all) {
			if (f.getName().equals(id)) {
				return f;
			}
		}
		return null;
	}

	/** Zips a folder's files relative to it; with folder entries, each before its files. */
	static byte[] zip(File dir, boolean folderEntries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			add(zip, dir, "", folderEntries);
		}
		return bytes.toByteArray();
	}

	static void add(ZipOutputStream zip, File dir, String prefix, boolean folderEntries) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				if (folderEntries) {
					zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				}
				add(zip, f, prefix + f.getName() + "/", folderEntries);
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
			}
		}
	}

	// ---- helpers ----

	void file(HttpExchange ex, File f) throws IOException {
		if (!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath())) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".html") ? "text/html; charset=utf-8"
				: n.endsWith(".json") ? "application/json" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The path of a data file relative to the data folder, as /res/ serves it. */
	String rel(File f) {
		return data.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** A number field of a JSON request body (quoted or not), 0 when absent. */
	static int num(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(\\d+)").matcher(json);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The placeholder materials, made where missing: solid-colour PNGs and GIFs, tones, configs, videos. */
	static class Seeds {
		final File data;

		Seeds(File data) {
			this.data = data;
		}

		void make() throws IOException {
			theme(501, "Sunset", "Warm", 0xE08040, 0);
			theme(502, "Ocean", "Blue", 0x3070C0, 0);
			material("sticker/601", "Hearts", "Love", 0xD02040, "hearts.png");
			material("sticker/602", "Stars", "Night", 0xE0C020, "stars.png");
			material("music/11", "Happy", "", 0x40B040, null);
			material("music/11/701", "Rain", "", 0x4080C0, "music.wav");
			material("music/11/702", "Sun", "", 0xE0A020, "music.wav");
			material("music/12", "Calm", "", 0x8080C0, null);
			material("music/12/703", "Lake", "", 0x60A0A0, "music.wav");
			material("sound/402", "Bell", "", 0xC0A060, "audio.mp3");
			material("sound/403", "Drum", "", 0xA06040, "audio.mp3");
			entry("featured/1", 0x406080, "username=ann\nfull_name=Ann A\nlikes=12\n");
			entry("featured/2", 0x804060, "username=ben\nfull_name=Ben B\nlikes=3\n");
			entry("banner/1", 0x2060A0, "name=store\ntype=1\nactivity=MaterialActivity\n");
			entry("banner/2", 0x20A060, "name=music\ntype=1\nactivity=MaterialMusicActivity@musicType@11@Happy\n");
			// the resource pack: built-in music, themes 2-10, the built-in 3D themes, fonts
			write("pack/music/preload/music_new_york_love.aac", wav(440));
			write("pack/music/preload/music_summer.aac", wav(523));
			write("pack/music/preload/music_elegant.aac", wav(392));
			for (String t : new String[]{"strawberry", "nature", "bearlove", "purelove", "baby", "birthday", "declare", "cinema", "starrysky"}) {
				text("pack/theme/" + t + "/config.json", "{\"sizefold\":[\"1:1\",\"16:9\"],\"size1\":{\"picSequence\":[]},"
						+ "\"size16\":{\"picSequence\":[]},\"musicConfig\":\"music_new_york_love.aac\"}");
			}
			text("pack/theme_new/60008material/config.json", config3d("music_summer.aac", 3));
			text("pack/theme_new/60011material/config.json", config3d("music_elegant.aac", 1));
			// the other 3D themes the editor lists, each with its music in its folder
			String[] names3d = {"Years", "Candy", "Rock", "Birthday", "Christmas Day", "Time"};
			for (int i = 0; i < names3d.length; i++) {
				String dir = "pack/theme_new/" + (60019 + i) + "material/";
				text(dir + "config.json", config3d("{\"path\":\"music.wav\",\"en\":\"" + names3d[i] + " song\"}", 2));
				write(dir + "music.wav", wav(262 + 40 * i));
			}
			for (String gif : new String[]{"audio_add_1", "camera_1", "export_1", "ff_speed_1", "music_add_1", "rotate_zoom_1", "sticker_add_1", "text_add_1", "draw_add_1"}) {
				image("gif/" + gif + ".gif", "gif", 0x3080C0);
			}
			// fonts copied from the machine's DejaVu set: one built in (the pack), two in the store
			for (String font : new String[]{"pack/fonts/DejaVuSans.ttf", "font/DejaVuSerif.ttf", "font/DejaVuSansMono.ttf"}) {
				File system = new File("/usr/share/fonts/truetype/dejavu", font.substring(font.lastIndexOf('/') + 1));
				if (system.isFile()) {
					write(font, Files.readAllBytes(system.toPath()));
				}
			}
			// the preview of each theme and the video of each feed entry
			for (File theme : folders(new File(data, "theme"))) {
				video("theme/" + theme.getName() + ".mp4");
			}
			File[] featured = new File(data, "featured").listFiles((d, n) -> n.matches("\\d+\\.properties"));
			for (File entry : featured == null ? new File[0] : featured) {
				video("featured/" + entry.getName().replace(".properties", ".mp4"));
			}
			text("help.html", "<html><body><h3>Help</h3><p>Pick photos or videos, choose a theme, music and "
					+ "text, then export. Materials come from the store.</p></body></html>");
		}

		void theme(int id, String name, String paper, int rgb, int isPro) throws IOException {
			text("theme/" + id + ".properties", "name=" + name + "\npaper=" + paper + "\nmusic_id=" + (9000 + id) + "\nis_pro=" + isPro + "\n");
			material("theme/" + id, name, paper, rgb, null);
			text("theme/" + id + "/config.json", "{\"effectList\":[{\"type\":2,\"duration\":3000,\"start_time\":0,\"end_time\":3000,"
					+ "\"path\":\"intro/\"}],\"musicConfig\":\"{\\\"path\\\":\\\"bg.wav\\\",\\\"en\\\":\\\"" + name + " song\\\"}\","
					+ "\"clip_duration\":[2400,1400],\"isTransRand\":0,\"backgroundColor\":3,\"moveType\":1,\"filterId\":0}");
			image("theme/" + id + "/intro/frame.png", "png", rgb);
			write("theme/" + id + "/bg.wav", wav(330));
		}

		static String config3d(String music, int background) {
			return "{\"effectList\":[{\"type\":1,\"duration\":3000,\"start_time\":0,\"end_time\":3000,\"path\":\"\"}],"
					+ "\"musicConfig\":" + str(music) + ",\"clip_duration\":[3000,1000],\"isTransRand\":1,\"backgroundColor\":"
					+ background + ",\"moveType\":1,\"filterId\":0}";
		}

		/** A material folder with its properties, icon and one package file (a tone or an image). */
		void material(String path, String name, String paper, int rgb, String file) throws IOException {
			new File(data, path).mkdirs();
			text(path + ".properties", "name=" + name + "\npaper=" + paper + "\n");
			image(path + ".png", "png", rgb);
			if (file != null) {
				if (file.endsWith(".png")) {
					image(path + "/" + file, "png", rgb);
				} else {
					write(path + "/" + file, wav(220 + rgb % 440));
				}
			}
		}

		void entry(String path, int rgb, String props) throws IOException {
			text(path + ".properties", props);
			image(path + ".png", "png", rgb);
		}

		void image(String path, String format, int rgb) throws IOException {
			if (new File(data, path).exists()) {
				return;
			}
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			write(path, out.toByteArray());
		}

		/** Two seconds of a test pattern in an MP4, made with ffmpeg. */
		void video(String path) throws IOException {
			File f = new File(data, path);
			if (f.exists()) {
				return;
			}
			f.getParentFile().mkdirs();
			Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2",
					"-pix_fmt", "yuv420p", "-movflags", "+faststart", f.getPath()).inheritIO().start();
			try {
				if (ffmpeg.waitFor() != 0) {
					f.delete();
					throw new IOException("ffmpeg could not make " + f);
				}
			} catch (InterruptedException e) {
				f.delete();
				throw new IOException(e);
			}
		}

		void text(String path, String s) throws IOException {
			write(path, s.getBytes(StandardCharsets.UTF_8));
		}

		void write(String path, byte[] bytes) throws IOException {
			File f = new File(data, path);
			if (f.exists()) {
				return;
			}
			f.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(f)) {
				out.write(bytes);
			}
		}

		/** Three seconds of a sine tone, 8 kHz 16-bit mono PCM in a WAV file. */
		static byte[] wav(int hz) {
			int n = 24000;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
			le(b, 36 + n * 2, 4);
			b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
			le(b, 16, 4);
			le(b, 1, 2);
			le(b, 1, 2);
			le(b, 8000, 4);
			le(b, 16000, 4);
			le(b, 2, 2);
			le(b, 16, 2);
			b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
			le(b, n * 2, 4);
			for (int i = 0; i < n; i++) {
				le(b, (int) (8000 * Math.sin(2 * Math.PI * hz * i / 8000.0)), 2);
			}
			return b.toByteArray();
		}

		static void le(ByteArrayOutputStream b, int v, int bytes) {
			for (int i = 0; i < bytes; i++) {
				b.write((v >> (8 * i)) & 0xFF);
			}
		}
	}
}
