// Stands in for the installer API (api.php), a server that can't be had here: a small HTTP server on
// 127.0.0.1 (a free port) that keeps its state in memory, seeded from seed.json on the classpath.
// Each action that ApiEndpointInterface sends does its real work from the request. Every reply is
// HTTP 200 with a JSON "code" (and a "text" when it fails), as the screens expect.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class InstallerApiServer {

    /**
     * Orders per page of each list.
     */
    public static final int PAGE_SIZE = 5;
    /**
     * The order statuses; each is also the key of its list in an orders reply.
     */
    private static final List<String> STATUSES = Arrays.asList("pending", "installed", "removed", "rejected", "canceled");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final JsonArray mUsers, mCountries, mOrders, mNotifications;
    private final String mLatestVersion;
    private final Map<String, byte[]> mUploads = new LinkedHashMap<>();
    private JsonArray mLastAddOnRemovals;
    private int mLastId;

    private InstallerApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        // Image URLs in the seed are written as "{url}uploads/<name>", as this server serves them.
        String text = new String(readAll(InstallerApiServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8);
        JsonObject seed = mGson.fromJson(text.replace("{url}", url()), JsonObject.class);
        mUsers = seed.getAsJsonArray("users");
        mCountries = seed.getAsJsonArray("countries");
        mOrders = seed.getAsJsonArray("orders");
        mNotifications = seed.getAsJsonArray("notifications");
        mLatestVersion = seed.get("latest_version").getAsString();
        JsonObject defaults = seed.getAsJsonObject("order_defaults");
        for (JsonElement order : mOrders) {
            for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
                if (!order.getAsJsonObject().has(entry.getKey())) {
                    order.getAsJsonObject().add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
        }
        for (JsonElement name : seed.getAsJsonArray("uploads")) {
            mUploads.put(name.getAsString(), picture(name.getAsString()));
        }
    }

    public static InstallerApiServer start() throws IOException {
        InstallerApiServer server = new InstallerApiServer();
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Installer API stand-in at " + start().url());
    }

    /**
     * The app's base URL, e.g. "http://127.0.0.1:40123/".
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * A copy of the order as stored (with its "user_id", "type" and "status"), or null.
     */
    public synchronized JsonObject order(String orderId) {
        JsonObject order = find(mOrders, "order_id", orderId);
        return order == null ? null : order.deepCopy();
    }

    /**
     * A copy of the installer as stored (with its "password" and "device_token"), or null.
     */
    public synchronized JsonObject user(String userId) {
        JsonObject user = find(mUsers, "user_id", userId);
        return user == null ? null : user.deepCopy();
    }

    /**
     * The "removals" of the last addonorder request that was recorded, as sent.
     */
    public synchronized JsonArray lastAddOnRemovals() {
        return mLastAddOnRemovals;
    }

    /**
     * The stored files by name, in the order they were stored (the seed's first).
     */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(mUploads);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/uploads/")) {
            body = mUploads.get(path.substring("/uploads/".length()));
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.endsWith("/api.php")) {
            body = mGson.toJson(api(exchange)).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(HttpExchange exchange) throws IOException {
        Request r = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        try {
            // uploadImage and completeOrder post to api.php with an action of their own in the body.
            if (r.files.containsKey("install_image")) return store(r, "install_image");
            if (r.params.containsKey("media_file[]")) return completeOrder(r);
            String action = r.need("action");
            switch (action) {
                case "login": return login(r);
                case "profile": return profile(r);
                case "updateprofile": return updateProfile(r);
                case "getcountries": return countries(r);
                case "forgotpassword": return forgotPassword(r);
                case "version_update": return versionUpdate(r);
                case "setusertoken": return userToken(r);
                case "count_notification": return notificationCount(r);
                case "notifications": return notifications(r);
                case "orderdetails": return orderDetails(r);
                case "imageupload": return store(r, "media_file");
                case "addonorder": return addOnOrder(r);
                case "installorder":
                case "removalorder":
                case "reskinorder":
                case "maintenanceorder": return orders(action, r);
                default: throw new ApiError(400, "Unknown action " + action);
            }
        } catch (ApiError e) {
            return reply(e.code, e.getMessage());
        } catch (RuntimeException e) {
            return reply(400, "Bad request: " + e);
        }
    }

    private JsonObject login(Request r) {
        String email = r.need("email"), password = r.need("password");
        JsonObject user = find(mUsers, "email", email);
        if (user == null) throw new ApiError(404, "No installer is registered with this email");
        if (!password.equals(user.get("password").getAsString())) throw new ApiError(401, "Wrong password");
        JsonObject reply = reply(200, "Login successful");
        reply.add("header", header(user));
        return reply;
    }

    private JsonObject profile(Request r) {
        JsonObject header = header(findUser(r));
        header.addProperty("code", 200);
        return header;
    }

    private JsonObject updateProfile(Request r) {
        JsonObject user = findUser(r);
        JsonObject country = found(find(mCountries, "country_id", r.need("country_id")), "country");
        JsonObject state = found(find(country.getAsJsonArray("state"), "state_id", r.need("state_id")), "state");
        JsonObject city = found(find(state.getAsJsonArray("city"), "city_id", r.need("city_id")), "city");
        String name = r.need("firstname"), phone = r.need("phone"), address = r.need("address"), zip = r.need("pincode");
        user.addProperty("firstname", name);
        user.addProperty("phone", phone);
        user.addProperty("address", address);
        user.addProperty("zipcode", zip);
        user.add("country_id", country.get("country_id"));
        user.add("country", country.get("country"));
        user.add("state_id", state.get("state_id"));
        user.add("state", state.get("state_name"));
        user.add("city_id", city.get("city_id"));
        user.add("city", city.get("city_name"));
        if (r.files.containsKey("profileimg")) {
            user.addProperty("profileurl", url() + "uploads/" + store(r, "profileimg").get("profileimg").getAsString());
        }
        return reply(200, "Profile updated successfully");
    }

    private JsonObject countries(Request r) {
        JsonObject country = found(find(mCountries, "country_id", r.need("country_id")), "country");
        JsonObject reply = reply(200, null);
        reply.add("state", country.get("state").deepCopy());
        return reply;
    }

    private JsonObject forgotPassword(Request r) {
        String email = r.need("email");
        found(find(mUsers, "email", email), "email");
        return reply(200, "A link to reset your password has been sent to " + email);
    }

    /**
     * Takes "version_info" as the app sends it ("android 1.0.3") and tells whether a newer one is out.
     */
    private JsonObject versionUpdate(Request r) {
        String[] info = r.need("version_info").trim().split(" ");
        String[] mine = info[info.length - 1].split("\\."), latest = mLatestVersion.split("\\.");
        int compare = 0;
        for (int i = 0; compare == 0 && i < Math.max(mine.length, latest.length); i++) {
            compare = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < mine.length ? Integer.parseInt(mine[i]) : 0);
        }
        JsonObject reply = reply(200, compare > 0 ? "A new version is available" : "You have the latest version");
        reply.addProperty("latest_version", mLatestVersion);
        reply.addProperty("is_update", compare > 0 ? "1" : "0");
        return reply;
    }

    private JsonObject userToken(Request r) {
        JsonObject user = findUser(r);
        user.addProperty("device_token", r.need("device_token"));
        return reply(200, "Token saved");
    }

    private JsonObject notificationCount(Request r) {
        JsonObject reply = reply(200, null);
        reply.addProperty("notification_count", unread(findUser(r).get("user_id").getAsString()));
        return reply;
    }

    private JsonObject notifications(Request r) {
        String userId = findUser(r).get("user_id").getAsString();
        JsonArray data = new JsonArray();
        for (JsonElement notification : mNotifications) {
            if (userId.equals(notification.getAsJsonObject().get("user_id").getAsString())) data.add(notification);
        }
        JsonObject reply = reply(200, null);
        reply.add("data", data);
        reply.addProperty("notification_count", unread(userId));
        return reply;
    }

    /**
     * The order itself at the root of the reply, with "code" and "notification_count".
     */
    private JsonObject orderDetails(Request r) {
        String userId = findUser(r).get("user_id").getAsString();
        JsonObject order = findOrder(r);
        if ("1".equals(r.get("is_notification"))) {
            for (JsonElement notification : mNotifications) {
                JsonObject n = notification.getAsJsonObject();
                if (userId.equals(n.get("user_id").getAsString()) && order.get("order_id").equals(n.get("order_id"))) {
                    n.addProperty("is_read", "1");
                }
            }
        }
        JsonObject reply = order.deepCopy();
        reply.addProperty("code", 200);
        reply.addProperty("notification_count", unread(userId));
        return reply;
    }

    /**
     * Stores the file part under a new name and answers that name under the part's name.
     */
    private JsonObject store(Request r, String part) {
        byte[] data = r.files.get(part);
        if (data == null || data.length == 0) throw new ApiError(400, part + " is required");
        String fileName = r.get(part);
        String name = "upload" + (++mLastId) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
        mUploads.put(name, data);
        JsonObject reply = reply(200, "File uploaded");
        reply.addProperty(part, name);
        return reply;
    }

    /**
     * The pending order of user_id/order_id becomes installed (removed, for a removal order) with
     * the uploaded "media_file[]" as its installed images.
     */
    private JsonObject completeOrder(Request r) {
        findUser(r);
        JsonObject order = findOrder(r);
        if (!"pending".equals(order.get("status").getAsString())) throw new ApiError(409, "This order is not pending");
        JsonArray images = new JsonArray();
        for (String name : r.params.get("media_file[]")) {
            images.add(image(name, "1"));
        }
        boolean removal = "remove".equals(order.get("type").getAsString());
        order.addProperty("status", removal ? "removed" : "installed");
        order.addProperty(removal ? "removed_date" : "installed_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        order.add("installedimage", images);
        if (r.get("comments") != null) order.addProperty("comments", r.get("comments"));
        return reply(200, "Order completed successfully");
    }

    /**
     * Records each removal of the "removals" JSON (ExistingRemoval's keys) as an add-on removal of
     * the completed order, pending review, with its before ("0") and after ("1") images.
     */
    private JsonObject addOnOrder(Request r) {
        JsonObject order = found(find(mOrders, "order_id", r.need("order_id")), "order");
        if (!"installed".equals(order.get("status").getAsString())) {
            throw new ApiError(409, "Add-on removals can only be asked for completed orders");
        }
        JsonArray removals = mGson.fromJson(r.need("removals"), JsonArray.class);
        if (removals.size() == 0) throw new ApiError(400, "removals is required");
        JsonArray addOns = order.has("addonremovals") ? order.getAsJsonArray("addonremovals") : new JsonArray();
        JsonArray added = new JsonArray();
        for (JsonElement element : removals) {
            JsonObject removal = element.getAsJsonObject();
            JsonArray images = new JsonArray();
            for (String side : new String[]{"before_images", "after_images"}) {
                if (!removal.has(side) || removal.getAsJsonArray(side).size() == 0) throw new ApiError(400, side + " is required");
                for (JsonElement name : removal.getAsJsonArray(side)) {
                    images.add(image(name.getAsString(), side.startsWith("before") ? "0" : "1"));
                }
            }
            JsonObject addOn = new JsonObject();
            addOn.addProperty("order_no", order.get("order_no").getAsString() + "-R" + (addOns.size() + added.size() + 1));
            addOn.add("type", found(find(order.getAsJsonArray("printtype"), "print_type", removal.get("print_type").getAsString()), "print type").get("title"));
            addOn.add("size", found(find(order.getAsJsonArray("sizes"), "size_id", removal.get("signtemplate_id").getAsString()), "size").get("size"));
            addOn.addProperty("quantity", "1");
            addOn.add("is_rider", removal.get("is_rider"));
            addOn.add("comments", removal.get("comments"));
            addOn.addProperty("addon_status", "Pending");
            addOn.add("images", images);
            added.add(addOn);
        }
        addOns.addAll(added);
        order.add("addonremovals", addOns);
        mLastAddOnRemovals = removals;
        return reply(200, "Your add-on removal request has been sent");
    }

    /**
     * One page of the user's orders of the action's type, in the list of each status asked for
     * ("search"; every list without it). A removal order's "installed" is its "removed" list.
     */
    private JsonObject orders(String action, Request r) {
        String userId = findUser(r).get("user_id").getAsString();
        String type;
        if (action.equals("maintenanceorder")) {
            type = r.need("order_type").equals("0") ? "alignment" : r.need("order_type").equals("1") ? "reinstall" : null;
            if (type == null) throw new ApiError(400, "Unknown order_type");
        } else {
            type = action.equals("installorder") ? "get" : action.equals("removalorder") ? "remove" : "reskin";
        }
        int page = Integer.parseInt(r.need("page_no"));
        String search = r.get("search");
        List<String> statuses = search == null ? STATUSES
                : Arrays.asList(search.equals("installed") && type.equals("remove") ? "removed" : search);
        if (!STATUSES.containsAll(statuses)) throw new ApiError(400, "Unknown search " + search);
        JsonObject reply = reply(200, null);
        int pageCount = 0, totalCount = 0;
        for (String status : statuses) {
            JsonArray list = new JsonArray();
            int count = 0;
            for (JsonElement element : mOrders) {
                JsonObject order = element.getAsJsonObject();
                if (userId.equals(order.get("user_id").getAsString()) && type.equals(order.get("type").getAsString())
                        && status.equals(order.get("status").getAsString()) && count++ / PAGE_SIZE == page - 1) {
                    list.add(order);
                }
            }
            reply.add(status, list);
            pageCount = Math.max(pageCount, (count + PAGE_SIZE - 1) / PAGE_SIZE);
            totalCount += count;
        }
        reply.addProperty("pageCount", pageCount);
        reply.addProperty("totalCount", totalCount);
        reply.addProperty("currentPage", String.valueOf(page));
        return reply;
    }

    private JsonObject findUser(Request r) {
        return found(find(mUsers, "user_id", r.need("user_id")), "user");
    }

    /**
     * The order of order_id that belongs to user_id.
     */
    private JsonObject findOrder(Request r) {
        JsonObject order = find(mOrders, "order_id", r.need("order_id"));
        if (order == null || !order.get("user_id").getAsString().equals(r.need("user_id"))) {
            throw new ApiError(404, "Order not found");
        }
        return order;
    }

    private JsonObject header(JsonObject user) {
        JsonObject header = user.deepCopy();
        header.remove("password");
        header.remove("device_token");
        return header;
    }

    /**
     * An image entry for a stored upload.
     */
    private JsonObject image(String name, String type) {
        if (!mUploads.containsKey(name)) throw new ApiError(404, "No uploaded image " + name);
        JsonObject image = new JsonObject();
        image.addProperty("id", String.valueOf(++mLastId));
        image.addProperty("image_url", url() + "uploads/" + name);
        image.addProperty("type", type);
        return image;
    }

    private int unread(String userId) {
        int count = 0;
        for (JsonElement notification : mNotifications) {
            JsonObject n = notification.getAsJsonObject();
            if (userId.equals(n.get("user_id").getAsString()) && "0".equals(n.get("is_read").getAsString())) count++;
        }
        return count;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject found(JsonObject object, String what) {
        if (object == null) throw new ApiError(404, "Unknown " + what);
        return object;
    }

    private static JsonObject reply(int code, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (text != null) reply.addProperty("text", text);
        return reply;
    }

    private static void parseForm(String text, Request r) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            r.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Splits a multipart/form-data body at its boundary; the body is read as ISO-8859-1 so that
     * file bytes come back unchanged. A part with a filename is a file, kept with that filename as
     * its parameter.
     */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part), fileName = FILE_NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find() && fileName.start() < split) {
                r.files.put(name.group(1), value);
                r.add(name.group(1), fileName.group(1));
            } else {
                r.add(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A striped PNG in a colour of its own for each seeded image name.
     */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, (x + y) / 15 % 2 == 0 ? name.hashCode() & 0xffffff : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static class Request {
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        void add(String key, String value) {
            if (!params.containsKey(key)) params.put(key, new ArrayList<String>());
            params.get(key).add(value);
        }

        String get(String key) {
            return params.containsKey(key) ? params.get(key).get(0) : null;
        }

        String need(String key) {
            String value = get(key);
            if (value == null || value.trim().isEmpty()) throw new ApiError(400, key + " is required");
            return value;
        }
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String text) {
            super(text);
            this.code = code;
        }
    }
}
