// Stand-in for the app's server (app_link/realtime/*.php), which can't be had here: a small HTTP
// server on 127.0.0.1 that reads the app's UTF-8 form posts and answers JSON computed from the data
// files beside it. Start from the project's root: java stubs/server/AppServer.java PORT [SETTINGS]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AppServer {
    static final Path DATA = Paths.get("stubs", "server");
    static final String PAGES = "/app_link/realtime/";

    public static void main(String[] args) throws IOException {
        Path settings = args.length > 1 ? Paths.get(args[1]) : DATA.resolve("settings.properties");
        start(Integer.parseInt(args[0]), settings);
        System.out.println("Listening on http://127.0.0.1:" + args[0] + PAGES);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path settings) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PAGES, exchange -> {
            Map<String, String> form = form(exchange.getRequestBody());
            String page = exchange.getRequestURI().getPath().substring(PAGES.length());
            String json;
            if (page.equals("check_v.php")) {
                json = checkVersion(load(settings));
            } else if (page.equals("select _city.php")) {
                json = selectCity(form.get("city"));
            } else if (page.equals("cal.php")) {
                json = calculate(form);
            } else if (page.equals("case.php")) {
                json = cases(form);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String checkVersion(Properties settings) {
        return "{\"date\":" + quote(LocalDate.now().toString()) + ",\"v_no\":" + quote(settings.getProperty("v_no", ""))
                + ",\"operation\":" + quote(settings.getProperty("operation", "")) + "}";
    }

    /** The cities, or the districts of a known city. */
    static String selectCity(String city) throws IOException {
        Set<String> cities = new LinkedHashSet<>();
        List<String> areas = new ArrayList<>();
        for (String[] d : rows("districts.tsv")) {
            cities.add(d[0]);
            if (d[0].equals(city)) {
                areas.add(d[1]);
            }
        }
        return areas.isEmpty() ? "{\"citys\":" + array(cities) + "}" : "{\"areas\":" + array(areas) + "}";
    }

    /**
     * Unit price from the district's base and the linear model, times builarea; the unit price
     * range of the district's recorded cases, or ±10% of the unit price where it has none.
     */
    static String calculate(Map<String, String> form) throws IOException {
        double unit = Double.NaN;
        for (String[] d : rows("districts.tsv")) {
            if (d[0].equals(form.get("city")) && d[1].equals(form.get("area"))) {
                unit = Double.parseDouble(d[4]);
            }
        }
        Properties model = load(DATA.resolve("model.properties"));
        for (String field : model.stringPropertyNames()) {
            unit += Double.parseDouble(model.getProperty(field)) * Double.parseDouble(form.get(field));
        }
        double max = unit * 1.1, min = unit * 0.9;
        List<String[]> recorded = sameArea(form);
        if (!recorded.isEmpty()) {
            max = Double.NEGATIVE_INFINITY;
            min = Double.POSITIVE_INFINITY;
            for (String[] c : recorded) {
                max = Math.max(max, Double.parseDouble(c[6]));
                min = Math.min(min, Double.parseDouble(c[6]));
            }
        }
        double price = unit * Double.parseDouble(form.get("builarea"));
        return "{\"p\":" + quote(number(price)) + ",\"jp_max\":" + quote(number(max)) + ",\"jp_min\":" + quote(number(min)) + "}";
    }

    /**
     * The district's recorded cases, of the same type where it has some, nearest first; in the data
     * file's order when the app has no coordinate to send.
     */
    static String cases(Map<String, String> form) throws IOException {
        List<String[]> found = sameArea(form);
        List<String[]> sameType = new ArrayList<>();
        for (String[] c : found) {
            if (c[2].equals(form.get("type"))) {
                sameType.add(c);
            }
        }
        if (!sameType.isEmpty()) {
            found = sameType;
        }
        if (form.containsKey("lat") && form.containsKey("lng")) {
            double lat = Double.parseDouble(form.get("lat")), lng = Double.parseDouble(form.get("lng"));
            found.sort(Comparator.comparingDouble(c -> Math.hypot(Double.parseDouble(c[10]) - lat, Double.parseDouble(c[11]) - lng)));
        }
        StringBuilder json = new StringBuilder("{\"cases\":[");
        String[] keys = {"address", "trand", "t_price", "s_price", "jp", "floor", "car"};
        for (String[] c : found) {
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            for (int i = 0; i < keys.length; i++) {
                json.append(i == 0 ? "" : ",").append(quote(keys[i])).append(':').append(quote(c[i + 3]));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    static List<String[]> sameArea(Map<String, String> form) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String[] c : rows("cases.tsv")) {
            if (c[0].equals(form.get("city")) && c[1].equals(form.get("area"))) {
                found.add(c);
            }
        }
        return found;
    }

    /** The tab-separated rows of a data file, less its # comment lines. */
    public static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String number(double value) {
        return String.valueOf(Math.round(value * 100) / 100.0);
    }

    static String array(Iterable<String> values) {
        StringBuilder json = new StringBuilder("[");
        for (String value : values) {
            json.append(json.length() > 1 ? "," : "").append(quote(value));
        }
        return json.append(']').toString();
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
