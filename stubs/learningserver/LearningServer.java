/*
 * Replacement for the school's learning servers, which can't be had here (see README): one HTTP
 * server on 127.0.0.1 port 80 that the code's host names reach through stubs/hosts. It answers
 * the servlets under /AndroidServer/, the SOAP services the app calls, and the lesson files, all
 * computed from stubs/school-data.txt and the request's own fields.
 */
package learningserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LearningServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final List<String[]> data = new ArrayList<String[]>();
	/** What the app reported: learn time per account and course, plays and downloads per user and title. */
	private final Map<String, Integer> recorded = new HashMap<String, Integer>();
	private static HttpServer http;

	/** Starts the server unless one already listens on port 80 of this machine. */
	public static void start() throws IOException {
		LearningServer server = new LearningServer();
		for (String line : Files.readAllLines(Paths.get("stubs/school-data.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				server.data.add(line.split("\t", -1));
			}
		}
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} catch (BindException e) {
			System.out.println("learning server: port 80 is taken, keeping the server that runs there");
		}
	}

	/** Stops the server that start() began, as when the school's servers can't be reached. */
	public static void stop() {
		http.stop(0);
	}

	private List<String[]> rows(String kind, int column, String value) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : data) {
			if (row[0].equals(kind) && (column < 0 || Arrays.asList(row[column].split(",")).contains(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private String[] find(String kind, String id) {
		List<String[]> rows = rows(kind, 1, id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/AndroidServer/")) {
				servlet(ex, path.substring("/AndroidServer/".length()), form(ex.getRequestURI().getRawQuery(), form(new String(body, StandardCharsets.ISO_8859_1), new HashMap<String, String>())));
			} else if (path.endsWith(".ws") || path.endsWith("/services/DataBaseService")) {
				soap(ex, new String(body, StandardCharsets.UTF_8));
			} else {
				lessonFile(ex, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString());
		}
	}

	/** Form fields as the app sends them: URL-encoded gb2312. */
	private static Map<String, String> form(String encoded, Map<String, String> fields) throws IOException {
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GB2312"));
		}
		return fields;
	}

	private void servlet(HttpExchange ex, String name, Map<String, String> par) throws IOException {
		StringBuilder out = new StringBuilder();
		String user = par.get("par");
		switch (name) {
		case "LearningServlet":
			courses(out, par.get("par1"), "wx");
			break;
		case "LearningYxServlet":
			courses(out, user, "yx");
			break;
		case "AlbetoLearningServlet":
			courses(out, user, "zx");
			break;
		case "LessonServlet":
			for (String[] item : rows("item", 2, par.get("par"))) {
				if (par.get("par1") != null && item[3].contains(par.get("par1"))) {
					record(out, "classitemid", item[1], "classitem", item[4]);
				}
			}
			break;
		case "ZyServlet":
			for (String[] zy : rows("zy", 1, par.get("par"))) {
				if (zy[2].equals(par.get("par2"))) {
					record(out, "zymc", zy[3], "zysfpy", zy[4], "zyjsrq", zy[5]);
				}
			}
			break;
		case "NoticeLessonServlet":
			notices(out, "kc", par.get("par"));
			break;
		case "NoticeXyServlet":
		case "AlbetoNoticeXyServlet":
			notices(out, "xy", user);
			break;
		case "NoticeXxzxServlet":
			notices(out, "xxzx", user);
			break;
		case "NoticeKcServlet":
			List<String> courses = new ArrayList<String>();
			for (String[] take : rows("take", 1, user)) {
				if (!courses.contains(take[2])) {
					courses.add(take[2]);
					notices(out, "kc", take[2]);
				}
			}
			break;
		case "AlbetoYlsjServlet":
			for (String[] yl : rows("yl", -1, null)) {
				record(out, "sj", yl[1], "bz", yl[2]);
			}
			break;
		case "SchoolZcXxServlet":
			for (String[] zc : rows("zc", 1, user)) {
				record(out, "sj", zc[2], "zczt", zc[3]);
			}
			break;
		case "NoticeItemServlet":
			String[] notice = find("notice", par.get("par"));
			page(ex, notice == null ? null : notice[5], notice == null ? null : notice[4] + "<p>" + notice[6] + "</p>");
			return;
		case "KcDxServlet":
			String[] course = find("course", par.get("par"));
			page(ex, course == null ? null : course[3] + "课程大纲", course == null ? null : course[4].replace("；", "<br>"));
			return;
		default:
			send(ex, 404, "text/plain", "no servlet " + name);
			return;
		}
		// the reply ends with a line break, as a servlet's println writes it
		send(ex, 200, "text/plain", escape(out.toString()) + "\n");
	}

	private void courses(StringBuilder out, String user, String state) {
		for (String[] take : rows("take", 1, user)) {
			String[] course = find("course", take[2]);
			if (take[3].equals(state)) {
				record(out, state.equals("yx") ? new String[] { "lessonid", course[1], "lesson", course[3], "score", take[4] }
						: new String[] { "lessonid", course[1], "lesson", course[3] });
			}
		}
	}

	private void notices(StringBuilder out, String kind, String target) {
		for (String[] notice : rows("notice", 3, target)) {
			if (notice[2].equals(kind)) {
				record(out, "tzbid", notice[1], "tzbt", notice[5], "tzsj", notice[4]);
			}
		}
	}

	private static void record(StringBuilder out, String... tagsAndValues) {
		out.append("<fdate>");
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			out.append('<').append(tagsAndValues[i]).append('>').append(tagsAndValues[i + 1])
					.append("</").append(tagsAndValues[i]).append('>');
		}
		out.append("</fdate>");
	}

	/** JavaScript's escape(): the form that the app's EscapeUnescape.unescape decodes. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(c < 256 ? String.format("%%%02X", (int) c) : String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	private static void page(HttpExchange ex, String title, String text) throws IOException {
		if (title == null) {
			send(ex, 404, "text/html; charset=utf-8", "<html><body>没有找到</body></html>");
		} else {
			send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>" + title + "</h3>" + text + "</body></html>");
		}
	}

	private void soap(HttpExchange ex, String request) throws IOException {
		Matcher call = Pattern.compile("<v:Body><n0:(\\w+)").matcher(request);
		String method = call.find() ? call.group(1) : "";
		String in0 = property(request, "in0");
		String[] user = find("user", in0);
		String answer;
		if (method.equals("JxjhCxIndex") && user != null) {
			StringBuilder html = new StringBuilder("<html><body><h3>" + user[2] + "的教学计划</h3><table>");
			for (String[] take : rows("take", 1, in0)) {
				String[] course = find("course", take[2]);
				html.append("<tr><td>").append(course[2]).append("</td><td>").append(course[3]).append("</td><td>")
						.append(take[3].equals("yx") ? "已修" : take[3].equals("wx") ? "未修" : "在修").append("</td></tr>");
			}
			answer = html.append("</table></body></html>").toString();
		} else if (method.equals("XsgrzhmxIndex") && user != null) {
			answer = "<html><body><h3>学生信息</h3><p>学号：" + user[1] + "</p><p>姓名：" + user[2] + "</p><p>专业："
					+ user[3] + "</p><p>班级：" + user[4] + "</p></body></html>";
		} else if (method.equals("execute")) {
			String json = property(request, "executeRequest");
			String account = jsonField(json, "account"), function = jsonField(json, "function"), code = jsonField(json, "courseCode");
			int times = count(function + " " + account + " " + code);
			answer = "{\"head\":{\"code\":\"0\",\"function\":\"" + function + "\"},\"body\":[{\"courseCode\":\"" + code + "\",\"times\":\"" + times + "\"}]}";
		} else if (method.equals("setSourceMessageAndroid")) {
			answer = String.valueOf(count((in0.equals("1") ? "play " : "download ") + property(request, "in2") + " " + property(request, "in1")));
		} else {
			String fault = "<v:Fault><faultcode>v:Client</faultcode><faultstring>no answer for " + method + " of " + in0 + "</faultstring></v:Fault>";
			send(ex, 500, "text/xml; charset=utf-8", envelope(fault));
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<n1:" + method + "Response xmlns:n1=\"http://service.example\"><n1:out>"
				+ answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</n1:out></n1:" + method + "Response>"));
	}

	private synchronized int count(String key) {
		Integer times = recorded.get(key);
		recorded.put(key, times == null ? 1 : times + 1);
		return recorded.get(key);
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>" + body + "</v:Body></v:Envelope>";
	}

	private static String property(String request, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(request);
		return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}

	private static String jsonField(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	/** GET or HEAD /<course code>/<file name>: a placeholder lesson file for each lesson item, with Range. */
	private void lessonFile(HttpExchange ex, String path) throws IOException {
		byte[] file = null;
		for (String[] item : rows("item", -1, null)) {
			if (path.equals("/" + item[4].substring(0, 7) + "/" + fileName(item[4]))) {
				file = placeholder(item);
			}
		}
		if (file == null) {
			send(ex, 404, "text/plain", "no lesson file " + path);
			return;
		}
		int from = 0, to = file.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (m.matches()) {
			from = Integer.parseInt(m.group(1));
			to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(m.matches() ? 206 : 200, to - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(file, from, to - from + 1);
		out.close();
	}

	/** The file name the app builds from a lesson title: each part's first run of A-Z, 0-9 and -, then the last part whole. */
	static String fileName(String title) {
		String[] parts = title.split("_");
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < parts.length - 1; i++) {
			Matcher m = Pattern.compile("[A-Z0-9-]+").matcher(parts[i]);
			if (m.find()) {
				name.append(m.group()).append('_');
			}
		}
		return name.append(parts[parts.length - 1]).toString();
	}

	/** A lesson item's file: its title repeated, some ten thousand bytes per item id's last digit. */
	static byte[] placeholder(String[] item) {
		byte[] line = (item[4] + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[100000 + 10000 * (Integer.parseInt(item[1]) % 10)];
		for (int i = 0; i < file.length; i++) {
			file[i] = line[i % line.length];
		}
		return file;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
