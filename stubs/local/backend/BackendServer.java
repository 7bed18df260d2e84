/*
 * A local replacement for the app's backend (IdeiasAppsClientAPI.BASE_URL), which can't be had
 * here. Not the real server.
 */
package local.backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import local.LocalServers;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's backend on this machine, under "/api" (the paths the app calls). Store content, search and
 * category names come from the catalogue file catalogue.json (a classpath resource); the installs
 * and app lists posted to /install/notify and /install/myapps are kept in memory and returned by
 * /install/friends and /install/user. Relative image URLs of the catalogue ("/img/name.png") are
 * made absolute from the request's Host header, and /img/* answers with a solid-colour PNG.
 * No executor is set, so requests are handled one at a time on the server's thread and the
 * in-memory state needs no locking.
 */
public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final Map<String, String> STATUS_OK = Map.of("status", "ok");

    // The catalogue file.
    record Category(String id, String name, String interest, boolean game) {}
    record App(String id, String name, String developer, String iconUrl, String price,
               String category, String rating) {}
    record Highlight(String id, String bannerImageUrl) {}
    record Pack(String id, String bannerImageUrl, List<String> apps) {}
    record Catalogue(List<Category> categories, List<App> apps, List<String> freeAppsOfTheDay,
                     List<Highlight> highlights, List<Pack> packs) {}

    // The store content the app parses (VitrineContent); a null price (free) is left out.
    record Item(String id, String name, String developer, String iconUrl, String price) {}
    record Group(String id, String name, boolean game, List<Item> itemsFree, List<Item> itemsPaid) {}
    record PackContent(String id, String bannerImageUrl, List<Item> apps) {}
    record Store(List<Highlight> highlights, List<Item> groupAppsFree,
                 List<PackContent> groupRecomendation, List<Group> groupsApps, List<Group> groupsGames) {}
    record SearchResult(String id, String name, String developer, String iconUrl, String category,
                        String rating, String price) {}
    record CategoryName(String id, String name) {}

    // What /install/notify and /install/myapps post (user map, GoogleAppTO/GoogleAppFlagedTO).
    record PostedApp(String id, String name, String iconUrl, Long timestamp, Boolean appDay,
                     String event, Boolean inApp) {}
    record Post(Map<String, String> user, List<PostedApp> apps, List<String> friends) {}

    // What the app reads back (SocialEntry of Profile and GoogleAppTO).
    record Friend(String uid, String picture) {}
    record UserApp(String id, String name, String iconUrl, Long timestamp) {}
    record FeedEntry(List<Friend> facepile, List<UserApp> apps) {}

    /** A Facebook user as the posts describe them. */
    static class User {
        Map<String, String> info;
        List<String> friends = List.of();
        /** The user's apps (myapps' whole list, plus notify's installs), by id. */
        final Map<String, PostedApp> apps = new HashMap<>();
        /** The installs friends see: notify's apps and myapps' INSTALLED ones, by id. */
        final Map<String, PostedApp> installs = new HashMap<>();
    }

    private final HttpServer server;
    private final Catalogue catalogue;
    private final Map<String, App> appsById = new HashMap<>();
    private final Map<String, Category> categoriesById = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();

    public BackendServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/local/backend/catalogue.json"), UTF_8)) {
            catalogue = GSON.fromJson(in, Catalogue.class);
        }
        catalogue.apps().forEach(app -> appsById.put(app.id(), app));
        catalogue.categories().forEach(category -> categoriesById.put(category.id(), category));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the server on its own: the port is the first argument, else backend.port of
     * stubs/local/settings.properties.
     */
    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : LocalServers.settings().getProperty("backend.port");
        BackendServer backend = new BackendServer(Integer.parseInt(port)).start();
        System.out.println("backend: http://localhost:" + backend.port() + "/api");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = exchange.getRequestMethod() + " " + path;
        Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + port());
        if (route.startsWith("GET /img/")) {
            sendImage(exchange, path.substring("/img/".length()));
            return;
        }
        try {
            Object data;
            if (route.equals("GET /api/recommend/store/international")) {
                data = store(list(params, "categories"), list(params, "profiles"), base);
            } else if (route.equals("GET /api/applications/search")) {
                data = search(first(params, "query"), base);
            } else if (route.equals("GET /api/applications/categoryNames")) {
                data = Map.of("categories", catalogue.categories().stream()
                        .map(category -> new CategoryName(category.id(), category.name())).toList());
            } else if (route.equals("POST /api/install/notify")) {
                data = notifyInstalls(readPost(exchange));
            } else if (route.equals("POST /api/install/myapps")) {
                data = myApps(readPost(exchange));
            } else if (route.equals("GET /api/install/friends")) {
                data = friendsFeed(params, base);
            } else if (route.startsWith("GET /api/install/user/")) {
                data = userApps(path.substring("/api/install/user/".length()), base);
            } else {
                sendJson(exchange, 404, Map.of("error", "not found: " + route));
                return;
            }
            sendJson(exchange, 200, Map.of("data", data));
        } catch (JsonParseException e) {
            sendJson(exchange, 400, Map.of("error", "malformed JSON: " + e.getMessage()));
        }
    }

    /**
     * The store content. The rows shown: the categories asked for (ids; unknown ones ignored),
     * else the categories tied to the interests asked for, else all. Any games category shown
     * brings the whole games group (GAME and its sub-categories). Highlights, free apps of the
     * day and packs are never dropped: those about a shown category come first. The free apps of
     * the day stay out of the rows, so that no app id is sent in two rows. A test token changes
     * nothing.
     */
    private Store store(List<String> categories, List<String> profiles, String base) {
        Set<String> shown = new HashSet<>();
        for (Category category : catalogue.categories()) {
            if (categories.isEmpty() ? profiles.isEmpty() || profiles.contains(category.interest())
                    : categories.contains(category.id())) {
                shown.add(category.id());
            }
        }
        if (shown.stream().anyMatch(id -> categoriesById.get(id).game())) {
            catalogue.categories().stream().filter(Category::game).forEach(category -> shown.add(category.id()));
        }
        List<Group> groupsApps = new ArrayList<>();
        List<Group> groupsGames = new ArrayList<>();
        for (Category category : catalogue.categories()) {
            if (shown.contains(category.id())) {
                (category.game() ? groupsGames : groupsApps).add(group(category, base));
            }
        }
        Predicate<String> aboutShown = appId -> shown.contains(appsById.get(appId).category());
        List<Highlight> highlights = catalogue.highlights().stream()
                .sorted(Comparator.comparing(highlight -> !aboutShown.test(highlight.id())))
                .map(highlight -> new Highlight(highlight.id(), absolute(highlight.bannerImageUrl(), base)))
                .toList();
        List<Item> freeApps = catalogue.freeAppsOfTheDay().stream()
                .sorted(Comparator.comparing(appId -> !aboutShown.test(appId)))
                .map(appId -> item(appsById.get(appId), base))
                .toList();
        List<PackContent> packs = catalogue.packs().stream()
                .sorted(Comparator.comparing(pack -> pack.apps().stream().noneMatch(aboutShown)))
                .map(pack -> new PackContent(pack.id(), absolute(pack.bannerImageUrl(), base),
                        pack.apps().stream().map(appId -> item(appsById.get(appId), base)).toList()))
                .toList();
        return new Store(highlights, freeApps, packs, groupsApps, groupsGames);
    }

    private Group group(Category category, String base) {
        List<Item> free = new ArrayList<>();
        List<Item> paid = new ArrayList<>();
        for (App app : catalogue.apps()) {
            if (app.category().equals(category.id()) && !catalogue.freeAppsOfTheDay().contains(app.id())) {
                (app.price() == null ? free : paid).add(item(app, base));
            }
        }
        return new Group(category.id(), category.name(), category.game(), free, paid);
    }

    private static Item item(App app, String base) {
        return new Item(app.id(), app.name(), app.developer(), absolute(app.iconUrl(), base), app.price());
    }

    /** The apps whose name, developer or category name holds the query, ignoring case. */
    private Map<String, List<SearchResult>> search(String query, String base) {
        String wanted = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<SearchResult> result = new ArrayList<>();
        for (App app : catalogue.apps()) {
            String category = categoriesById.get(app.category()).name();
            if (Stream.of(app.name(), app.developer(), category)
                    .anyMatch(text -> text.toLowerCase(Locale.ROOT).contains(wanted))) {
                result.add(new SearchResult(app.id(), app.name(), app.developer(),
                        absolute(app.iconUrl(), base), category, app.rating(),
                        app.price() == null ? "Gratuito" : app.price()));
            }
        }
        return Map.of("searchResult", result);
    }

    private static Post readPost(HttpExchange exchange) throws IOException {
        Post post = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), UTF_8), Post.class);
        if (post == null || post.user() == null || post.apps() == null) {
            throw new JsonParseException("a JSON object with user and apps is expected");
        }
        return post;
    }

    private User user(Post post) {
        User user = users.computeIfAbsent(post.user().get("uid"), uid -> new User());
        user.info = post.user();
        return user;
    }

    private Map<String, String> notifyInstalls(Post post) {
        User user = user(post);
        if (post.friends() != null) {
            user.friends = post.friends();
        }
        post.apps().forEach(app -> install(user, app));
        return STATUS_OK;
    }

    /**
     * The posted list, taken in order, becomes the user's apps; an UNINSTALLED one leaves both
     * the apps and the installs.
     */
    private Map<String, String> myApps(Post post) {
        User user = user(post);
        user.apps.clear();
        for (PostedApp app : post.apps()) {
            if ("UNINSTALLED".equals(app.event())) {
                user.apps.remove(app.id());
                user.installs.remove(app.id());
            } else if ("INSTALLED".equals(app.event())) {
                install(user, app);
            } else {
                user.apps.put(app.id(), stamped(app));
            }
        }
        return STATUS_OK;
    }

    private static void install(User user, PostedApp app) {
        PostedApp installed = stamped(app);
        user.apps.put(app.id(), installed);
        user.installs.put(app.id(), installed);
    }

    /** An app without a timestamp is dated when it arrives. */
    private static PostedApp stamped(PostedApp app) {
        return app.timestamp() != null ? app : new PostedApp(app.id(), app.name(), app.iconUrl(),
                System.currentTimeMillis(), app.appDay(), app.event(), app.inApp());
    }

    /**
     * One entry per friend and day of install (the server's time zone), with that day's apps,
     * newest first; entries newest first, at most limit of them.
     */
    private Map<String, List<FeedEntry>> friendsFeed(Map<String, List<String>> params, String base) {
        List<FeedEntry> feed = new ArrayList<>();
        for (String uid : new LinkedHashSet<>(params.getOrDefault("fbIds", List.of()))) {
            User user = users.get(uid);
            if (user == null) {
                continue;
            }
            List<Friend> facepile = List.of(new Friend(uid, "http://graph.facebook.com/" + uid + "/picture"));
            LocalDate day = null;
            List<UserApp> apps = null;
            for (UserApp app : newestFirst(user.installs.values(), base)) {
                LocalDate appDay = Instant.ofEpochMilli(app.timestamp()).atZone(ZoneId.systemDefault()).toLocalDate();
                if (!appDay.equals(day)) {
                    day = appDay;
                    apps = new ArrayList<>();
                    feed.add(new FeedEntry(facepile, apps));
                }
                apps.add(app);
            }
        }
        feed.sort(Comparator.comparing((FeedEntry entry) -> entry.apps().get(0).timestamp()).reversed());
        String limit = first(params, "limit");
        if (limit != null && feed.size() > Integer.parseInt(limit)) {
            feed = feed.subList(0, Integer.parseInt(limit));
        }
        return Map.of("feed", feed);
    }

    /** "uid" gives that user's apps; "uid1,uid2" gives one list per user. */
    private Map<String, Object> userApps(String uids, String base) {
        if (!uids.contains(",")) {
            return Map.of("apps", appsOf(uids, base));
        }
        return Map.of("apps", Arrays.stream(uids.split(",")).map(uid -> appsOf(uid, base)).toList());
    }

    private List<UserApp> appsOf(String uid, String base) {
        User user = users.get(uid);
        return user == null ? List.of() : newestFirst(user.apps.values(), base);
    }

    /** The apps as the app reads them, with name and icon from the catalogue when not posted. */
    private List<UserApp> newestFirst(Collection<PostedApp> posted, String base) {
        List<UserApp> apps = new ArrayList<>();
        for (PostedApp app : posted) {
            App known = appsById.get(app.id());
            String name = app.name() != null ? app.name() : known != null ? known.name() : app.id();
            String icon = app.iconUrl() != null ? app.iconUrl()
                    : known != null ? known.iconUrl() : "/img/" + app.id() + ".png";
            apps.add(new UserApp(app.id(), name, absolute(icon, base), app.timestamp()));
        }
        apps.sort(Comparator.comparing(UserApp::timestamp).reversed());
        return apps;
    }

    private static String absolute(String url, String base) {
        return url.startsWith("/") ? base + url : url;
    }

    /** A solid-colour PNG, its colour from the name; banners are wide, other images square. */
    private static void sendImage(HttpExchange exchange, String name) throws IOException {
        boolean banner = name.startsWith("banner");
        int width = banner ? 480 : 96;
        int height = banner ? 200 : 96;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters, decoded; a repeated key keeps every value. */
    private static Map<String, List<String>> params(String rawQuery) {
        Map<String, List<String>> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.computeIfAbsent(URLDecoder.decode(keyValue[0], UTF_8), key -> new ArrayList<>())
                        .add(keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        return params.containsKey(key) ? params.get(key).get(0) : null;
    }

    /** A comma-separated parameter as a list, without blanks. */
    private static List<String> list(Map<String, List<String>> params, String key) {
        return params.getOrDefault(key, List.of()).stream()
                .flatMap(value -> Arrays.stream(value.split(",")))
                .map(String::trim).filter(value -> !value.isEmpty()).toList();
    }
}
