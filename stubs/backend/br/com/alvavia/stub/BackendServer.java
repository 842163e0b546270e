/*
 * Replacement for the AlvaVia backend at AlvaViaClient.BASE_URL, which can't be had here: a small
 * working server on 127.0.0.1 that keeps its data in memory, loaded at start from seed.json and the
 * images beside it. Accounts, tokens, likes, flags, uploads, check-ins, account edits and deletions
 * change that data; searches and feed filters are computed from it.
 *
 * Start it alone with its main (the argument is the port, 0 = any free one), as the README shows, or
 * from code: BackendServer.start(0), then url().
 */
package br.com.alvavia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String DATE_FORMAT = "yyyy/MM/dd hh:mm";

    private final HttpServer server;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final List<JsonObject> photos = new ArrayList<>();
    private final List<JsonObject> photoLikes = new ArrayList<>();
    private final List<JsonObject> girlLikes = new ArrayList<>();
    private final List<JsonObject> flags = new ArrayList<>();
    private final List<JsonObject> checkIns = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextId = 1000;

    private BackendServer(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend replacement listening on " + backend.url());
    }

    /** What the feedback form sent, in order. */
    public synchronized List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    // ---- seed data -------------------------------------------------------------------------

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        addAll(accounts, seed.getAsJsonArray("accounts"));
        addAll(photos, seed.getAsJsonArray("photos"));
        addAll(photoLikes, seed.getAsJsonArray("photo_likes"));
        addAll(girlLikes, seed.getAsJsonArray("girl_likes"));
        addAll(flags, seed.getAsJsonArray("flags"));
        // Check-ins are seeded as hours from now, so live ones stay live whenever the server starts
        for (JsonElement element : seed.getAsJsonArray("check_ins")) {
            JsonObject checkIn = element.getAsJsonObject();
            checkIn.addProperty("expires_at", System.currentTimeMillis() + (long) (checkIn.get("expires_in_hours").getAsDouble() * 3600000));
            checkIns.add(checkIn);
        }
        for (JsonElement name : seed.getAsJsonArray("images")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("images/" + name.getAsString())) {
                images.put(name.getAsString(), readAll(in));
            }
        }
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    /** One request as the handlers see it: method, path, query and form fields, uploaded files. */
    private static class Call {
        String method;
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject account;
        Matcher match;
    }

    private static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, Object json) {
            this(status, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8), "application/json");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = readCall(exchange);
            synchronized (this) {
                reply = route(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Call readCall(HttpExchange exchange) throws Exception {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        final byte[] body = readAll(exchange.getRequestBody());
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            RequestContext context = new RequestContext() {
                public String getCharacterEncoding() {
                    return "UTF-8";
                }

                public String getContentType() {
                    return contentType;
                }

                public int getContentLength() {
                    return body.length;
                }

                public InputStream getInputStream() {
                    return new ByteArrayInputStream(body);
                }
            };
            FileItemIterator items = new FileUpload().getItemIterator(context);
            while (items.hasNext()) {
                FileItemStream item = items.next();
                byte[] content = readAll(item.openStream());
                if (item.isFormField()) {
                    call.params.put(item.getFieldName(), new String(content, StandardCharsets.UTF_8));
                } else {
                    call.files.put(item.getFieldName(), content);
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private final Object[][] routes = {
            {"POST", "/auth/sign_in.json", (Handler) this::signIn},
            {"POST", "/auth/sign_up.json", (Handler) this::signUp},
            {"GET", "/images/([^/]+)", (Handler) this::image},
            {"GET", "/users/(\\d+)/flags.json", (Handler) this::userFlags},
            {"GET", "/camera_roll/index.json", (Handler) this::latestPosts},
            {"POST", "/photos/(\\d+)/(like|unlike).json", (Handler) this::likePhoto},
            {"POST", "/photos/(\\d+)/flag.json", (Handler) this::flagPhoto},
            {"GET", "/girls/(\\d+).json", (Handler) this::girl},
            {"POST", "/girls/(\\d+)/(like|unlike).json", (Handler) this::likeGirl},
            {"GET", "/search/results.json", (Handler) this::search},
            {"GET", "/users/(\\d+)/likes.json", (Handler) this::userLikes},
            {"GET", "/girls/(\\d+)/likes.json", (Handler) this::girlLikesOf},
            {"GET", "/girls/(\\d+)/photos.json", (Handler) this::girlPhotos},
            {"DELETE", "/photos/(\\d+).json", (Handler) this::deletePhoto},
            {"POST", "/photos.json", (Handler) this::addPhoto},
            {"GET", "/geo/index.json", (Handler) this::locations},
            {"POST", "/geo/check_in.json", (Handler) this::checkIn},
            {"POST", "/users/(\\d+)/edit_account.json", (Handler) this::editAccount},
            {"POST", "/feedback.json", (Handler) this::sendFeedback},
            {"DELETE", "/users/(\\d+).json", (Handler) this::deleteAccount},
    };

    private Reply route(Call call) throws Exception {
        for (int i = 0; i < routes.length; i++) {
            Matcher matcher = Pattern.compile((String) routes[i][1]).matcher(call.path);
            if (routes[i][0].equals(call.method) && matcher.matches()) {
                call.match = matcher;
                // All but sign-in, sign-up and images need a known token
                if (i > 2) {
                    call.account = find(accounts, "token", call.params.get("token"));
                    if (call.account == null) {
                        return error(401, "invalid token");
                    }
                }
                return ((Handler) routes[i][2]).handle(call);
            }
        }
        return error(404, "no such call: " + call.method + " " + call.path);
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("errors", errors);
        return new Reply(status, body);
    }

    private static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        return body;
    }

    // ---- lookups and JSON of the app's objects ---------------------------------------------

    private static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject object : list) {
            if (value != null && object.has(key) && object.get(key).getAsString().equals(String.valueOf(value))) {
                return object;
            }
        }
        return null;
    }

    private static List<JsonObject> findAll(List<JsonObject> list, String key, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : list) {
            if (object.get(key).getAsString().equals(String.valueOf(value))) {
                found.add(object);
            }
        }
        return found;
    }

    private static JsonObject findLike(List<JsonObject> likes, String key, long id, long userId) {
        for (JsonObject like : likes) {
            if (like.get(key).getAsLong() == id && like.get("user_id").getAsLong() == userId) {
                return like;
            }
        }
        return null;
    }

    private long id(Call call) {
        return Long.parseLong(call.match.group(1));
    }

    private String imageUrl(String image) {
        return image.startsWith("http") ? image : url() + "/images/" + image;
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    private JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "gender", "approved"}) {
            user.add(key, account.get(key));
        }
        user.addProperty("age", Period.between(LocalDate.parse(account.get("birthday").getAsString()), LocalDate.now()).getYears());
        user.addProperty("avatar", imageUrl(account.get("avatar").getAsString()));
        if ("G".equals(account.get("account_type").getAsString())) {
            user.addProperty("avatar_url", user.get("avatar").getAsString());
        }
        return user;
    }

    private JsonObject girl(JsonObject account, JsonObject viewer) {
        JsonObject girl = user(account);
        for (String key : new String[]{"phone", "ddd", "country_code"}) {
            girl.add(key, account.get(key));
        }
        long girlId = account.get("id").getAsLong();
        girl.addProperty("likes", findAll(girlLikes, "girl_id", girlId).size());
        girl.addProperty("user_liked", findLike(girlLikes, "girl_id", girlId, viewer.get("id").getAsLong()) != null);
        return girl;
    }

    private JsonObject photo(JsonObject photo, JsonObject viewer) {
        long photoId = photo.get("id").getAsLong();
        JsonObject json = new JsonObject();
        json.addProperty("id", photoId);
        json.addProperty("likes", findAll(photoLikes, "photo_id", photoId).size());
        json.add("when", photo.get("when"));
        json.addProperty("user_liked", findLike(photoLikes, "photo_id", photoId, viewer.get("id").getAsLong()) != null);
        json.add("approved", photo.get("approved"));
        String image = imageUrl(photo.get("image").getAsString());
        json.addProperty("thumb_image_url", image);
        json.addProperty("original_image_url", image);
        json.addProperty("camera_roll_image_url", image);
        json.add("girl", girl(find(accounts, "id", photo.get("girl_id")), viewer));
        return json;
    }

    private JsonObject session(JsonObject account) {
        JsonObject user = "G".equals(account.get("account_type").getAsString()) ? girl(account, account) : user(account);
        user.add("token", account.get("token"));
        JsonObject session = new JsonObject();
        session.add("account_type", account.get("account_type"));
        session.add("user", user);
        return session;
    }

    // ---- accounts --------------------------------------------------------------------------

    private Reply signIn(Call call) {
        JsonObject account = find(accounts, "email", call.params.get("credentials[email]"));
        if (account == null || !account.get("password").getAsString().equals(call.params.get("credentials[password]"))) {
            return error(401, "invalid e-mail or password");
        }
        return new Reply(200, session(account));
    }

    private Reply signUp(Call call) {
        String type = call.params.get("user[account_type]");
        List<String> required = new ArrayList<>(List.of("name", "email", "password", "gender", "birthday"));
        if ("G".equals(type)) {
            required.addAll(List.of("phone", "ddd", "country_code"));
        } else if (!"U".equals(type)) {
            return error(422, "Account type must be U or G");
        }
        for (String field : required) {
            String value = call.params.get("user[" + field + "]");
            if (value == null || value.trim().isEmpty()) {
                return error(422, field + " can't be blank");
            }
        }
        if (find(accounts, "email", call.params.get("user[email]")) != null) {
            return error(422, "E-mail has already been taken");
        }
        try {
            LocalDate.parse(call.params.get("user[birthday]"));
        } catch (Exception e) {
            return error(422, "Birthday must be a date as yyyy-mm-dd");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", nextId++);
        account.addProperty("account_type", type);
        for (String field : required) {
            account.addProperty(field, call.params.get("user[" + field + "]").trim());
        }
        String avatar = call.params.get("user[avatar]");
        account.addProperty("avatar", avatar != null ? avatar : "avatar_missing.png");
        // A girl's avatar waits for approval like her photos; a user's needs none
        account.addProperty("approved", "G".equals(type) ? 0 : 1);
        account.addProperty("token", UUID.randomUUID().toString());
        accounts.add(account);
        return new Reply(200, session(account));
    }

    private Reply editAccount(Call call) {
        if (call.account.get("id").getAsLong() != id(call)) {
            return error(403, "not your account");
        }
        JsonObject other = find(accounts, "email", call.params.get("user[email]"));
        if (other != null && other != call.account) {
            return error(422, "E-mail has already been taken");
        }
        for (String field : new String[]{"name", "email", "password", "phone", "ddd", "country_code"}) {
            String value = call.params.get("user[" + field + "]");
            if (value != null && !value.trim().isEmpty()) {
                call.account.addProperty(field, value.trim());
            }
        }
        return new Reply(200, session(call.account));
    }

    private Reply deleteAccount(Call call) {
        if (call.account.get("id").getAsLong() != id(call)) {
            return error(403, "not your account");
        }
        long accountId = id(call);
        accounts.remove(call.account);
        photoLikes.removeAll(findAll(photoLikes, "user_id", accountId));
        girlLikes.removeAll(findAll(girlLikes, "user_id", accountId));
        girlLikes.removeAll(findAll(girlLikes, "girl_id", accountId));
        for (JsonObject photo : findAll(photos, "girl_id", accountId)) {
            removePhoto(photo);
        }
        checkIns.removeAll(findAll(checkIns, "girl_id", accountId));
        return new Reply(200, ok());
    }

    private Reply sendFeedback(Call call) {
        Map<String, String> answers = new HashMap<>();
        for (String field : new String[]{"user_id", "question_1", "question_2"}) {
            answers.put(field, call.params.get("feedback[" + field + "]"));
        }
        feedback.add(answers);
        return new Reply(200, ok());
    }

    // ---- photos and the feed ---------------------------------------------------------------

    private Reply image(Call call) {
        byte[] image = images.get(call.match.group(1));
        if (image == null) {
            return error(404, "no such image");
        }
        return new Reply(200, image, call.match.group(1).endsWith(".png") ? "image/png" : "image/jpeg");
    }

    private Reply latestPosts(Call call) {
        int minAge = intParam(call, "min_age", 0);
        int maxAge = intParam(call, "max_age", 55);
        int minDistance = intParam(call, "min_distance", 0);
        int maxDistance = intParam(call, "max_distance", 200);
        boolean byDistance = call.params.containsKey("latitude") && call.params.containsKey("longitude");

        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject photo : photos) {
            if (photo.get("approved").getAsInt() != 1) {
                continue;
            }
            JsonObject girl = user(find(accounts, "id", photo.get("girl_id")));
            int age = girl.get("age").getAsInt();
            // 55 years and 200 km are open upper ends
            if (age < minAge || (maxAge < 55 && age > maxAge)) {
                continue;
            }
            if (byDistance) {
                JsonObject checkIn = lastCheckIn(photo.get("girl_id").getAsLong());
                if (checkIn == null) {
                    continue;
                }
                double km = distanceKm(Double.parseDouble(call.params.get("latitude")), Double.parseDouble(call.params.get("longitude")),
                        checkIn.get("latitude").getAsDouble(), checkIn.get("longitude").getAsDouble());
                if (km < minDistance || (maxDistance < 200 && km > maxDistance)) {
                    continue;
                }
            }
            feed.add(photo(photo, call.account));
        }
        // Newest first
        Collections.reverse(feed);
        JsonArray array = new JsonArray();
        feed.forEach(array::add);
        return new Reply(200, array);
    }

    private static int intParam(Call call, String name, int fallback) {
        String value = call.params.get(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply likePhoto(Call call) {
        JsonObject photo = find(photos, "id", id(call));
        if (photo == null) {
            return error(404, "no such photo");
        }
        long userId = call.account.get("id").getAsLong();
        JsonObject like = findLike(photoLikes, "photo_id", id(call), userId);
        if (call.match.group(2).equals("like") && like == null) {
            like = new JsonObject();
            like.addProperty("id", nextId++);
            like.addProperty("photo_id", id(call));
            like.addProperty("user_id", userId);
            like.addProperty("when", now());
            photoLikes.add(like);
        } else if (call.match.group(2).equals("unlike") && like != null) {
            photoLikes.remove(like);
        }
        JsonObject body = new JsonObject();
        body.addProperty("likes", findAll(photoLikes, "photo_id", id(call)).size());
        return new Reply(200, body);
    }

    private Reply flagPhoto(Call call) {
        if (find(photos, "id", id(call)) == null) {
            return error(404, "no such photo");
        }
        JsonObject flag = new JsonObject();
        flag.addProperty("photo_id", id(call));
        flag.addProperty("user_id", call.account.get("id").getAsLong());
        flag.addProperty("reason", call.params.get("reason"));
        flags.add(flag);
        return new Reply(200, ok());
    }

    private Reply userFlags(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject flag : findAll(flags, "user_id", id(call))) {
            JsonObject photo = new JsonObject();
            photo.add("id", flag.get("photo_id"));
            list.add(photo);
        }
        JsonObject body = new JsonObject();
        body.add("flags", list);
        return new Reply(200, body);
    }

    private Reply girlPhotos(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject photo : findAll(photos, "girl_id", id(call))) {
            list.add(photo(photo, call.account));
        }
        return new Reply(200, list);
    }

    private Reply addPhoto(Call call) {
        byte[] image = call.files.get("photo[image]");
        JsonObject girl = find(accounts, "id", call.params.get("photo[girl_id]"));
        if (image == null || girl == null) {
            return error(422, "photo[girl_id] and photo[image] are needed");
        }
        if (girl != call.account) {
            return error(403, "not your account");
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("id", nextId++);
        photo.addProperty("girl_id", girl.get("id").getAsLong());
        photo.addProperty("approved", 0);
        photo.addProperty("when", now());
        String name = "upload_" + photo.get("id").getAsLong() + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(name, image);
        photo.addProperty("image", name);
        photos.add(photo);
        return new Reply(201, photo(photo, call.account));
    }

    private Reply deletePhoto(Call call) {
        JsonObject photo = find(photos, "id", id(call));
        if (photo == null) {
            return error(404, "no such photo");
        }
        if (!photo.get("girl_id").equals(call.account.get("id"))) {
            return error(403, "only the owner deletes a photo");
        }
        removePhoto(photo);
        return new Reply(200, ok());
    }

    private void removePhoto(JsonObject photo) {
        photos.remove(photo);
        photoLikes.removeAll(findAll(photoLikes, "photo_id", photo.get("id").getAsLong()));
        flags.removeAll(findAll(flags, "photo_id", photo.get("id").getAsLong()));
    }

    // ---- girls -----------------------------------------------------------------------------

    private JsonObject girlAccount(long id) {
        JsonObject account = find(accounts, "id", id);
        return account != null && "G".equals(account.get("account_type").getAsString()) ? account : null;
    }

    private Reply girl(Call call) {
        JsonObject account = girlAccount(id(call));
        if (account == null) {
            return error(404, "no such girl");
        }
        JsonObject girl = girl(account, call.account);
        JsonArray list = new JsonArray();
        // She sees all her photos; everyone else only the approved ones
        for (JsonObject photo : findAll(photos, "girl_id", id(call))) {
            if (account == call.account || photo.get("approved").getAsInt() == 1) {
                list.add(photo(photo, call.account));
            }
        }
        girl.add("photos", list);
        return new Reply(200, girl);
    }

    private Reply likeGirl(Call call) {
        if (girlAccount(id(call)) == null) {
            return error(404, "no such girl");
        }
        long userId = call.account.get("id").getAsLong();
        if (userId == id(call)) {
            return error(422, "no one likes her own profile");
        }
        JsonObject like = findLike(girlLikes, "girl_id", id(call), userId);
        if (call.match.group(2).equals("like") && like == null) {
            like = new JsonObject();
            like.addProperty("id", nextId++);
            like.addProperty("girl_id", id(call));
            like.addProperty("user_id", userId);
            like.addProperty("when", now());
            girlLikes.add(like);
        } else if (call.match.group(2).equals("unlike") && like != null) {
            girlLikes.remove(like);
        }
        return new Reply(200, ok());
    }

    private Reply search(Call call) {
        String query = call.params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject account : accounts) {
            if ("G".equals(account.get("account_type").getAsString())
                    && account.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                list.add(girl(account, call.account));
            }
        }
        return new Reply(200, list);
    }

    private Reply userLikes(Call call) {
        JsonArray photoLikeList = new JsonArray();
        for (JsonObject like : findAll(photoLikes, "user_id", id(call))) {
            JsonObject json = likeJson(like);
            json.add("photo", photo(find(photos, "id", like.get("photo_id")), call.account));
            photoLikeList.add(json);
        }
        JsonArray girlLikeList = new JsonArray();
        for (JsonObject like : findAll(girlLikes, "user_id", id(call))) {
            JsonObject json = likeJson(like);
            json.add("girl", girl(find(accounts, "id", like.get("girl_id")), call.account));
            girlLikeList.add(json);
        }
        return likes(photoLikeList, girlLikeList);
    }

    private Reply girlLikesOf(Call call) {
        JsonArray photoLikeList = new JsonArray();
        for (JsonObject photo : findAll(photos, "girl_id", id(call))) {
            for (JsonObject like : findAll(photoLikes, "photo_id", photo.get("id").getAsLong())) {
                JsonObject json = likeJson(like);
                json.add("user", user(find(accounts, "id", like.get("user_id"))));
                json.add("photo", photo(photo, call.account));
                photoLikeList.add(json);
            }
        }
        JsonArray girlLikeList = new JsonArray();
        for (JsonObject like : findAll(girlLikes, "girl_id", id(call))) {
            JsonObject json = likeJson(like);
            json.add("user", user(find(accounts, "id", like.get("user_id"))));
            girlLikeList.add(json);
        }
        return likes(photoLikeList, girlLikeList);
    }

    private static JsonObject likeJson(JsonObject like) {
        JsonObject json = new JsonObject();
        json.add("id", like.get("id"));
        json.add("when", like.get("when"));
        return json;
    }

    private static Reply likes(JsonArray photoLikeList, JsonArray girlLikeList) {
        JsonObject body = new JsonObject();
        body.add("photo_likes", photoLikeList);
        body.add("girl_likes", girlLikeList);
        return new Reply(200, body);
    }

    // ---- check-ins -------------------------------------------------------------------------

    private JsonObject lastCheckIn(long girlId) {
        List<JsonObject> hers = findAll(checkIns, "girl_id", girlId);
        return hers.isEmpty() ? null : hers.get(hers.size() - 1);
    }

    private Reply locations(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject account : accounts) {
            JsonObject checkIn = lastCheckIn(account.get("id").getAsLong());
            if (checkIn != null && checkIn.get("expires_at").getAsLong() > System.currentTimeMillis()) {
                JsonObject json = new JsonObject();
                json.add("latitude", checkIn.get("latitude"));
                json.add("longitude", checkIn.get("longitude"));
                json.addProperty("expires_at", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(checkIn.get("expires_at").getAsLong())));
                json.add("girl", girl(account, call.account));
                list.add(json);
            }
        }
        return new Reply(200, list);
    }

    private Reply checkIn(Call call) {
        JsonObject girl = girlAccount(Long.parseLong(call.params.getOrDefault("girl[id]", "0")));
        if (girl != call.account) {
            return error(403, "not your account");
        }
        JsonObject checkIn = new JsonObject();
        checkIn.add("girl_id", girl.get("id"));
        checkIn.addProperty("latitude", Double.parseDouble(call.params.get("geo[latitude]")));
        checkIn.addProperty("longitude", Double.parseDouble(call.params.get("geo[longitude]")));
        checkIn.addProperty("expires_in_hours", Integer.parseInt(call.params.get("geo[expires_in_hours]")));
        checkIn.addProperty("expires_at", System.currentTimeMillis() + checkIn.get("expires_in_hours").getAsLong() * 3600000);
        checkIns.add(checkIn);
        return new Reply(200, ok());
    }
}
