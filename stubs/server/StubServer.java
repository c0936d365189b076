/*
 * A stand-in for the app's server, for local runs and tests (the real one cannot be reached here).
 * It answers the routes of network/Urls.kt and network/ServiceApi.kt under /api/, the reverse geocoding
 * of GetNameStreet under /reverse and the profile images under /images/, from an in-memory state loaded
 * at start from server/data.json. Codes that would go out by SMS are printed on its console.
 * Start: java -cp <classes>:<gson.jar> server.StubServer [port] (0 or none = a free port); it prints one
 * line STUB_SERVER_PORT=<port> once listening on 127.0.0.1, then logs each request.
 * The data file is read from the class path (server/data.json), else from the system property stub.data,
 * else from stubs/server/data.json under the working directory or a parent of the class location.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer implements HttpHandler {

    static final String WAITING = "products_provider_accepted_and_search_about_delegate";
    static final String ACCEPTED = "delegate_accepted_order";
    static final String FINISHED = "delegate_finished_order";
    /** LoginActivity opens the activation screen only for this exact message. */
    static final String NOT_ACTIVATED = "لم تقوم بتفعيل جوالك حتى الان";

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SecureRandom random = new SecureRandom();
    final JsonObject db;
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Part> images = new HashMap<>();
    final JsonArray payments = new JsonArray();
    final JsonArray contacts = new JsonArray();
    int port;

    /** A live token: its delegate and what it may do (session, activation, reset, reset_ok). */
    static final class Token {
        final int delegateId;
        final String kind;

        Token(int delegateId, String kind) {
            this.delegateId = delegateId;
            this.kind = kind;
        }
    }

    /** A file part of a multipart request, or an image kept by the server. */
    static final class Part {
        String filename;
        String type;
        byte[] bytes;
    }

    /** One request as read: method (with _method applied), path, parameters, file parts, lang, own base URL. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        final Map<String, String> q = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        String lang;
        String base;
    }

    /** An error answer: its HTTP code and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    StubServer(JsonObject db) {
        this.db = db;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(loadData());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        http.createContext("/", stub);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        stub.port = http.getAddress().getPort();
        System.out.println("STUB_SERVER_PORT=" + stub.port);
        System.out.flush();
    }

    static JsonObject loadData() throws Exception {
        InputStream in = StubServer.class.getResourceAsStream("data.json");
        if (in == null) {
            String path = System.getProperty("stub.data");
            File file = new File(path != null ? path : "stubs/server/data.json");
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; !file.isFile() && dir != null; dir = dir.getParentFile()) {
                file = new File(dir, "stubs/server/data.json");
            }
            in = new FileInputStream(file);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = read(ex);
            if (r.path.startsWith("/images/")) {
                Part image = image(r.path.substring(8));
                type = image.type;
                out = image.bytes;
            } else {
                JsonElement answer;
                synchronized (this) {
                    answer = route(r);
                }
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = gson.toJson(answer(false, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            code = 500;
            out = gson.toJson(answer(false, e.toString(), null)).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.headers = ex.getRequestHeaders();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = r.headers.getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.q);
        }
        r.method = ex.getRequestMethod();
        if (r.method.equals("POST") && r.q.containsKey("_method")) {
            r.method = r.q.get("_method").toUpperCase();
        }
        r.lang = "en".equalsIgnoreCase(r.headers.getFirst("lang")) ? "en" : "ar";
        String host = r.headers.getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        return r;
    }

    JsonElement route(Req r) {
        String p = r.path.replaceAll("/+$", "");
        if (p.equals("/reverse")) {
            return reverse(r);
        }
        if (p.equals("/stub/payments")) {
            return answer(true, "", payments);
        }
        if (p.equals("/stub/contacts")) {
            return answer(true, "", contacts);
        }
        if (!p.startsWith("/api/")) {
            throw new Fail(404, "Not found");
        }
        String a = p.substring(5);
        switch (r.method + " " + a) {
            case "POST auth/delegate/register": return register(r);
            case "POST auth/delegate/active": return activate(r);
            case "POST auth/delegate/login": return login(r);
            case "POST auth/delegate/logout": return logout(r);
            case "POST auth/delegate/password/forgot": return forgot(r);
            case "POST auth/delegate/password/confirm_code": return confirmCode(r);
            case "POST auth/delegate/password/change": return changePassword(r);
            case "PUT delegate/password/update": return updatePassword(r);
            case "PUT delegate/profile/update": return updateProfile(r);
            case "GET countries": return countries(r);
            case "GET nationalities": return answer(true, "", list(r, db.getAsJsonArray("nationalities"), 0));
            case "GET subscription/delegates": return packages(r);
            case "GET delegate/order/new": return orders(r, false);
            case "GET delegate/order/current": return orders(r, true);
            case "GET notifications": return notifications(r);
            case "GET settings/about": return answer(true, "", one("about", tr(r, db.get("about"))));
            case "GET settings/terms": return answer(true, "", one("policy_terms", tr(r, db.get("terms"))));
            case "GET settings/social_info": return answer(true, "", db.get("social"));
            case "POST contact": return contact(r);
            case "POST transaction/send": return transaction(r);
            default: break;
        }
        String[] s = a.split("/");
        if (r.method.equals("GET") && s.length == 3 && s[0].equals("countries") && s[2].equals("cities")) {
            JsonObject country = byId(db.getAsJsonArray("countries"), number(r, s[1]));
            if (country == null) {
                throw new Fail(404, t(r, "Country not found", "الدولة غير موجودة"));
            }
            return answer(true, "", list(r, country.getAsJsonArray("cities"), country.get("id").getAsInt()));
        }
        if (s.length == 4 && s[0].equals("delegate") && s[1].equals("order")) {
            if (r.method.equals("GET") && s[3].equals("details")) {
                return answer(true, "", details(r, order(r, auth(r, "session"), number(r, s[2]))));
            }
            if (r.method.equals("PUT") && s[3].equals("accept")) {
                return accept(r, number(r, s[2]));
            }
            if (r.method.equals("PUT") && s[3].equals("finish")) {
                return finish(r, number(r, s[2]));
            }
        }
        if (r.method.equals("DELETE") && s.length == 3 && s[0].equals("notifications") && s[2].equals("delete")) {
            return deleteNotification(r, number(r, s[1]));
        }
        throw new Fail(404, t(r, "Not found", "غير موجود"));
    }

    // ---- accounts ----

    JsonElement register(Req r) {
        String username = need(r, "username");
        String mobile = need(r, "mobile");
        String password = need(r, "password");
        String identity = need(r, "identity_number");
        int cityId = number(r, need(r, "city_id"));
        int nationalityId = number(r, need(r, "nationality_id"));
        Part license = r.parts.get("license_image");
        if (license == null || license.bytes.length == 0) {
            throw new Fail(422, t(r, "The license image is required", "صورة الرخصة مطلوبة"));
        }
        checkPassword(r, password);
        checkProfile(r, null, username, mobile, cityId, nationalityId, 422);
        JsonArray delegates = db.getAsJsonArray("delegates");
        int id = 0;
        for (JsonElement e : delegates) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", ++id);
        d.addProperty("username", username);
        d.addProperty("fullname", username);
        d.addProperty("email", r.q.containsKey("email") ? r.q.get("email") : "");
        d.addProperty("mobile", mobile);
        d.addProperty("password", password);
        d.addProperty("identity_number", identity);
        d.addProperty("city_id", cityId);
        d.addProperty("nationality_id", nationalityId);
        d.addProperty("device_id", r.q.get("device_id"));
        d.addProperty("active", false);
        d.addProperty("license_image", keepImage("license_" + id, license));
        if (r.parts.containsKey("avatar")) {
            d.addProperty("image", keepImage("avatar_" + id, r.parts.get("avatar")));
        }
        d.addProperty("code", sms(mobile));
        delegates.add(d);
        return answer(true, t(r, "Registered, the activation code was sent to your mobile",
                "تم التسجيل وأرسل كود التفعيل إلى جوالك"), tokenJson(newToken(id, "activation")));
    }

    JsonElement activate(Req r) {
        JsonObject d = delegate(auth(r, null));
        if (d.get("active").getAsBoolean()) {
            throw new Fail(422, t(r, "The account is already activated", "الحساب مفعل بالفعل"));
        }
        if (!need(r, "code").equals(str(d, "code"))) {
            throw new Fail(422, t(r, "The activation code is wrong", "كود التفعيل غير صحيح"));
        }
        d.addProperty("active", true);
        d.remove("code");
        endTokens(d, "activation");
        return answer(true, t(r, "Your account is activated", "تم تفعيل حسابك"), delegateJson(r, d, null));
    }

    JsonElement login(Req r) {
        String mobile = need(r, "mobile");
        String password = need(r, "password");
        JsonObject d = find("mobile", mobile, null);
        if (d == null || !password.equals(str(d, "password"))) {
            throw new Fail(401, t(r, "The mobile number or the password is wrong", "رقم الجوال أو كلمة المرور غير صحيحة"));
        }
        if (!d.get("active").getAsBoolean()) {
            if (str(d, "code") == null) {
                d.addProperty("code", sms(mobile));
            } else {
                System.out.println("SMS to " + mobile + ": " + str(d, "code"));
            }
            throw new Fail(403, NOT_ACTIVATED);
        }
        d.addProperty("device_id", r.q.get("device_id"));
        return answer(true, t(r, "Logged in", "تم تسجيل الدخول"),
                delegateJson(r, d, newToken(d.get("id").getAsInt(), "session")));
    }

    JsonElement logout(Req r) {
        auth(r, "session");
        tokens.remove(bearer(r));
        return answer(true, t(r, "Logged out", "تم تسجيل الخروج"), null);
    }

    JsonElement forgot(Req r) {
        JsonObject d = find("mobile", need(r, "mobile"), null);
        if (d == null) {
            throw new Fail(404, t(r, "No account has this mobile number", "لا يوجد حساب بهذا الجوال"));
        }
        d.addProperty("reset_code", sms(str(d, "mobile")));
        return answer(true, t(r, "A code was sent to your mobile", "تم إرسال الكود إلى جوالك"),
                tokenJson(newToken(d.get("id").getAsInt(), "reset")));
    }

    JsonElement confirmCode(Req r) {
        JsonObject d = delegate(auth(r, "reset"));
        if (!need(r, "code").equals(str(d, "reset_code"))) {
            throw new Fail(422, t(r, "The code is wrong", "الكود غير صحيح"));
        }
        d.remove("reset_code");
        tokens.remove(bearer(r));
        return answer(true, t(r, "The code is confirmed", "تم تأكيد الكود"),
                tokenJson(newToken(d.get("id").getAsInt(), "reset_ok")));
    }

    JsonElement changePassword(Req r) {
        JsonObject d = delegate(auth(r, "reset_ok"));
        String password = need(r, "new_password");
        checkPassword(r, password);
        d.addProperty("password", password);
        tokens.remove(bearer(r));
        return answer(true, t(r, "The password is changed", "تم تغيير كلمة المرور"),
                delegateJson(r, d, newToken(d.get("id").getAsInt(), "session")));
    }

    JsonElement updatePassword(Req r) {
        JsonObject d = delegate(auth(r, "session"));
        String old = need(r, "old_password");
        String password = need(r, "password");
        if (!old.equals(str(d, "password"))) {
            throw new Fail(422, t(r, "The old password is wrong", "كلمة المرور القديمة غير صحيحة"));
        }
        if (!password.equals(r.q.get("password_confirmation"))) {
            throw new Fail(422, t(r, "The password confirmation does not match", "تأكيد كلمة المرور غير مطابق"));
        }
        checkPassword(r, password);
        d.addProperty("password", password);
        return answer(true, t(r, "The password is updated", "تم تحديث كلمة المرور"), delegateJson(r, d, bearer(r)));
    }

    JsonElement updateProfile(Req r) {
        JsonObject d = delegate(auth(r, "session"));
        String username = need(r, "username");
        String mobile = need(r, "mobile");
        int cityId = number(r, need(r, "city_id"));
        int nationalityId = number(r, need(r, "nationality_id"));
        // A taken username or mobile answers 500, which ProfileFragment shows as "username exists".
        checkProfile(r, d, username, mobile, cityId, nationalityId, 500);
        d.addProperty("username", username);
        d.addProperty("mobile", mobile);
        d.addProperty("email", r.q.containsKey("email") ? r.q.get("email") : "");
        d.addProperty("identity_number", r.q.containsKey("identity_number") ? r.q.get("identity_number") : "");
        d.addProperty("city_id", cityId);
        d.addProperty("nationality_id", nationalityId);
        try {
            if (r.q.containsKey("lat") && r.q.containsKey("lng")) {
                d.addProperty("lat", Double.parseDouble(r.q.get("lat")));
                d.addProperty("lng", Double.parseDouble(r.q.get("lng")));
            }
        } catch (NumberFormatException e) {
            throw new Fail(422, t(r, "The location is not valid", "الموقع غير صحيح"));
        }
        Part avatar = r.parts.get("avatar");
        if (avatar != null && avatar.bytes.length > 0) {
            d.addProperty("image", keepImage("avatar_" + d.get("id").getAsInt(), avatar));
        }
        return answer(true, t(r, "The profile is updated", "تم تحديث الملف الشخصي"), delegateJson(r, d, bearer(r)));
    }

    void checkPassword(Req r, String password) {
        if (password.length() < 6) {
            throw new Fail(422, t(r, "The password must be at least 6 characters", "كلمة المرور يجب ألا تقل عن 6 أحرف"));
        }
    }

    void checkProfile(Req r, JsonObject self, String username, String mobile, int cityId, int nationalityId, int taken) {
        if (find("mobile", mobile, self) != null) {
            throw new Fail(taken, t(r, "The mobile has already been taken", "رقم الجوال مستخدم من قبل"));
        }
        if (find("username", username, self) != null) {
            throw new Fail(taken, t(r, "The username has already been taken", "اسم المستخدم مستخدم من قبل"));
        }
        if (city(cityId) == null) {
            throw new Fail(422, t(r, "The city is not valid", "المدينة غير صحيحة"));
        }
        if (byId(db.getAsJsonArray("nationalities"), nationalityId) == null) {
            throw new Fail(422, t(r, "The nationality is not valid", "الجنسية غير صحيحة"));
        }
    }

    /** Prints the code that would go out by SMS and returns it. */
    String sms(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    String newToken(int delegateId, String kind) {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), new Token(delegateId, kind));
        return sb.toString();
    }

    void endTokens(JsonObject d, String kind) {
        for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
            Token k = it.next();
            if (k.delegateId == d.get("id").getAsInt() && k.kind.equals(kind)) {
                it.remove();
            }
        }
    }

    static String bearer(Req r) {
        String a = r.headers.getFirst("authorization");
        return a == null ? "" : a.replaceFirst("(?i)^bearer\\s+", "").trim();
    }

    /** The live token of the request, of the given kind (any kind when null); refused with 401 otherwise. */
    Token auth(Req r, String kind) {
        Token k = tokens.get(bearer(r));
        if (k == null || (kind != null && !kind.equals(k.kind))) {
            throw new Fail(401, t(r, "Unauthenticated.", "يجب تسجيل الدخول"));
        }
        return k;
    }

    JsonObject delegate(Token k) {
        return byId(db.getAsJsonArray("delegates"), k.delegateId);
    }

    JsonObject find(String field, String value, JsonObject except) {
        for (JsonElement e : db.getAsJsonArray("delegates")) {
            if (e != except && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- lists, settings, contact, payment ----

    JsonElement countries(Req r) {
        return answer(true, "", list(r, db.getAsJsonArray("countries"), 0));
    }

    /** ListModel items {id, country_id, name}. */
    JsonArray list(Req r, JsonArray items, int countryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
            o.addProperty("country_id", countryId);
            o.addProperty("name", tr(r, e.getAsJsonObject().get("name")));
            out.add(o);
        }
        return out;
    }

    JsonElement packages(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsInt());
            o.addProperty("name", tr(r, p.get("name")));
            o.addProperty("description", tr(r, p.get("description")));
            o.addProperty("price", p.get("price").getAsDouble());
            out.add(o);
        }
        return answer(true, "", out);
    }

    JsonElement contact(Req r) {
        Token k = auth(r, "session");
        JsonObject c = new JsonObject();
        c.addProperty("delegate_id", k.delegateId);
        for (String name : new String[]{"name", "mobile", "title", "message"}) {
            c.addProperty(name, need(r, name));
        }
        contacts.add(c);
        System.out.println("CONTACT " + c);
        return answer(true, t(r, "Your message was sent", "تم إرسال رسالتك"), null);
    }

    JsonElement transaction(Req r) {
        Token k = auth(r, "session");
        JsonObject p = new JsonObject();
        p.addProperty("delegate_id", k.delegateId);
        try {
            p.addProperty("amount", Double.parseDouble(need(r, "amount")));
        } catch (NumberFormatException e) {
            throw new Fail(422, t(r, "The amount is not valid", "المبلغ غير صحيح"));
        }
        p.addProperty("type", need(r, "type"));
        p.addProperty("type_id", number(r, r.q.containsKey("type_id") ? r.q.get("type_id") : "0"));
        p.addProperty("transaction_id", need(r, "transaction_id"));
        p.addProperty("time", now());
        payments.add(p);
        System.out.println("PAYMENT " + p);
        return answer(true, t(r, "The payment is recorded", "تم تسجيل الدفع"), null);
    }

    // ---- orders ----

    JsonElement orders(Req r, boolean current) {
        Token k = auth(r, "session");
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            boolean mine = !o.get("delegate_id").isJsonNull() && o.get("delegate_id").getAsInt() == k.delegateId;
            String status = str(o, "status");
            if (current ? mine && !status.equals(FINISHED) : status.equals(WAITING) && o.get("delegate_id").isJsonNull()) {
                JsonObject m = new JsonObject();
                m.addProperty("id", o.get("id").getAsInt());
                m.add("user_data", person(r, byId(db.getAsJsonArray("customers"), o.get("user_id").getAsInt()), "user"));
                m.add("provider_data", person(r, provider(o), "provider"));
                m.addProperty("order_status", tr(r, db.getAsJsonObject("statuses").get(status)));
                m.addProperty("created_time", str(o, "created_time"));
                out.add(m);
            }
        }
        return answer(true, "", out);
    }

    /** The order if this delegate may see it: one waiting for a delegate, or one of its own. */
    JsonObject order(Req r, Token k, int id) {
        JsonObject o = byId(db.getAsJsonArray("orders"), id);
        if (o == null) {
            throw new Fail(404, t(r, "The order is not found", "الطلب غير موجود"));
        }
        if (!o.get("delegate_id").isJsonNull() && o.get("delegate_id").getAsInt() != k.delegateId) {
            throw new Fail(403, t(r, "The order belongs to another delegate", "الطلب لدى مندوب آخر"));
        }
        return o;
    }

    JsonElement accept(Req r, int id) {
        Token k = auth(r, "session");
        JsonObject o = order(r, k, id);
        if (!WAITING.equals(str(o, "status")) || !o.get("delegate_id").isJsonNull()) {
            throw new Fail(422, t(r, "The order is not waiting for a delegate", "الطلب لا ينتظر مندوباً"));
        }
        o.addProperty("delegate_id", k.delegateId);
        o.addProperty("status", ACCEPTED);
        return answer(true, t(r, "The order is accepted", "تم قبول الطلب"), details(r, o));
    }

    JsonElement finish(Req r, int id) {
        Token k = auth(r, "session");
        JsonObject o = order(r, k, id);
        if (o.get("delegate_id").isJsonNull() || FINISHED.equals(str(o, "status"))) {
            throw new Fail(422, t(r, "The order cannot be finished", "لا يمكن إنهاء الطلب"));
        }
        o.addProperty("status", FINISHED);
        return answer(true, t(r, "The order is finished", "تم إنهاء الطلب"), details(r, o));
    }

    /** OrdersDetailsModel of the order as it stands. */
    JsonObject details(Req r, JsonObject o) {
        JsonObject user = byId(db.getAsJsonArray("customers"), o.get("user_id").getAsInt());
        JsonObject provider = provider(o);
        JsonObject delegate = o.get("delegate_id").isJsonNull() ? null
                : byId(db.getAsJsonArray("delegates"), o.get("delegate_id").getAsInt());
        JsonObject m = new JsonObject();
        m.addProperty("id", o.get("id").getAsInt());
        m.add("user_data", person(r, user, "user"));
        JsonObject p = person(r, provider, "provider");
        for (String f : new String[]{"store_name", "opening_time", "closing_time"}) {
            p.addProperty(f, str(provider, f));
        }
        p.addProperty("minimum_charge", provider.get("minimum_charge").getAsDouble());
        p.addProperty("rate_avg", provider.get("rate_avg").getAsDouble());
        p.addProperty("lat", provider.get("lat").getAsString());
        p.addProperty("lng", provider.get("lng").getAsString());
        int productCount = 0;
        for (JsonElement e : db.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("provider_id").equals(provider.get("id"))) {
                productCount += e.getAsJsonObject().getAsJsonArray("products").size();
            }
        }
        p.addProperty("product_count", productCount);
        m.add("provider_data", p);
        m.add("delegate_data", delegate == null ? JsonNull.INSTANCE : delegateJson(r, delegate, null));
        double total = 0;
        JsonArray products = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject pr = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.addProperty("name", tr(r, pr.get("name")));
            line.addProperty("count", pr.get("count").getAsInt());
            line.addProperty("price", pr.get("price").getAsDouble());
            double unit = pr.get("price").getAsDouble();
            JsonArray additions = new JsonArray();
            for (JsonElement ad : pr.getAsJsonArray("additions")) {
                JsonObject a = new JsonObject();
                a.addProperty("name", tr(r, ad.getAsJsonObject().get("name")));
                a.addProperty("price", ad.getAsJsonObject().get("price").getAsDouble());
                unit += ad.getAsJsonObject().get("price").getAsDouble();
                additions.add(a);
            }
            line.add("additions", additions);
            total += unit * pr.get("count").getAsInt();
            products.add(line);
        }
        m.add("products_order", products);
        m.add("user_location", location(user));
        m.add("provider_location", location(provider));
        m.add("delegate_location", delegate == null || !delegate.has("lat") ? JsonNull.INSTANCE : location(delegate));
        m.addProperty("order_status_key", str(o, "status"));
        m.addProperty("order_status_translated", tr(r, db.getAsJsonObject("statuses").get(str(o, "status"))));
        m.addProperty("delivery_price", o.get("delivery_price").getAsDouble());
        m.addProperty("total_order_price", total);
        m.addProperty("has_provider_delegate", delegate == null ? "no" : "yes");
        m.addProperty("service_data", "");
        m.addProperty("created_time", str(o, "created_time"));
        return m;
    }

    JsonObject provider(JsonObject order) {
        return byId(db.getAsJsonArray("providers"), order.get("provider_id").getAsInt());
    }

    static JsonObject location(JsonObject o) {
        JsonObject l = new JsonObject();
        l.addProperty("lat", o.get("lat").getAsDouble());
        l.addProperty("lng", o.get("lng").getAsDouble());
        return l;
    }

    // ---- notifications ----

    JsonElement notifications(Req r) {
        Token k = auth(r, "session");
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("delegate_id").getAsInt() == k.delegateId) {
                JsonObject m = new JsonObject();
                m.addProperty("id", n.get("id").getAsInt());
                m.addProperty("body", tr(r, n.get("body")));
                m.addProperty("time", str(n, "time"));
                m.addProperty("is_seen", str(n, "is_seen"));
                m.addProperty("key", str(n, "key"));
                m.add("key_id", n.get("key_id"));
                out.add(m);
            }
        }
        return answer(true, "", out);
    }

    JsonElement deleteNotification(Req r, int id) {
        Token k = auth(r, "session");
        for (Iterator<JsonElement> it = db.getAsJsonArray("notifications").iterator(); it.hasNext(); ) {
            JsonObject n = it.next().getAsJsonObject();
            if (n.get("id").getAsInt() == id && n.get("delegate_id").getAsInt() == k.delegateId) {
                it.remove();
                return answer(true, t(r, "The notification is deleted", "تم حذف الإشعار"), null);
            }
        }
        throw new Fail(404, t(r, "The notification is not found", "الإشعار غير موجود"));
    }

    // ---- reverse geocoding (Nominatim's answer shape) ----

    JsonElement reverse(Req r) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.q.get("lat"));
            lon = Double.parseDouble(r.q.get("lon"));
        } catch (RuntimeException e) {
            throw new Fail(400, "Parameters lat and lon are required");
        }
        String accept = r.q.get("accept-language");
        // Only an accept-language starting with ar gives Arabic; any other value, or none, gives
        // English, while Nominatim serves other languages as well.
        r.lang = accept != null && accept.startsWith("ar") ? "ar" : "en";
        JsonObject best = null;
        JsonObject bestCountry = null;
        double bestDistance = Double.MAX_VALUE;
        // Unlike Nominatim, which finds the address in map data, this picks the data's city
        // nearest the point by squared degree distance. The longitude gap is scaled by
        // cos(latitude), so at latitude 60 a 2-degree longitude gap counts as 1 degree.
        for (JsonElement c : db.getAsJsonArray("countries")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject city = e.getAsJsonObject();
                double dy = city.get("lat").getAsDouble() - lat;
                double dx = (city.get("lng").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < bestDistance) {
                    bestDistance = dx * dx + dy * dy;
                    best = city;
                    bestCountry = c.getAsJsonObject();
                }
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("city", tr(r, best.get("name")));
        address.addProperty("country", tr(r, bestCountry.get("name")));
        // The answer has only lat, lon, display_name and an address with city and country, where
        // Nominatim also gives fields such as place_id, osm_type and boundingbox, and more address
        // parts.
        JsonObject o = new JsonObject();
        o.addProperty("lat", String.valueOf(lat));
        o.addProperty("lon", String.valueOf(lon));
        o.addProperty("display_name", tr(r, best.get("name")) + ", " + tr(r, bestCountry.get("name")));
        o.add("address", address);
        return o;
    }

    // ---- images ----

    /** Keeps an uploaded image and returns its name under /images/. */
    String keepImage(String prefix, Part part) {
        String ext = part.filename != null && part.filename.matches(".*\\.[A-Za-z0-9]+$")
                ? part.filename.substring(part.filename.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        String name = prefix + "_" + (images.size() + 1) + "." + ext;
        Part image = new Part();
        image.bytes = part.bytes;
        image.type = part.type != null && part.type.matches("image/[a-z0-9.+-]+") ? part.type
                : ext.equals("png") ? "image/png" : "image/jpeg";
        images.put(name, image);
        return name;
    }

    /** An uploaded image, or a plain placeholder PNG for any other name. */
    synchronized Part image(String name) throws IOException {
        Part image = images.get(name);
        if (image == null) {
            image = new Part();
            image.type = "image/png";
            image.bytes = png(96, 96, 0x808080 | (name.hashCode() & 0x3f3f3f));
        }
        return image;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            rows.write(0);
            for (int x = 0; x < w; x++) {
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(rows.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- JSON of people ----

    /** DelegatetModel of a delegate; token is given where the app stores it. */
    JsonObject delegateJson(Req r, JsonObject d, String token) {
        JsonObject o = person(r, d, "delegate");
        if (token != null) {
            o.add("token", tokenJson(token));
        }
        o.addProperty("fullname", str(d, "fullname"));
        o.addProperty("email", str(d, "email"));
        o.addProperty("identity_number", str(d, "identity_number"));
        JsonObject nationality = byId(db.getAsJsonArray("nationalities"), d.get("nationality_id").getAsInt());
        JsonObject n = new JsonObject();
        n.addProperty("id", nationality.get("id").getAsInt());
        n.addProperty("country_id", 0);
        n.addProperty("name", tr(r, nationality.get("name")));
        o.add("nationality", n);
        return o;
    }

    /** A customer, provider or delegate as DelegatetModel: id, username, mobile, email, profile_image, city. */
    JsonObject person(Req r, JsonObject p, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.get("id").getAsInt());
        o.addProperty("username", str(p, "username"));
        o.addProperty("mobile", str(p, "mobile"));
        if (p.has("email")) {
            o.addProperty("email", str(p, "email"));
        }
        String image = str(p, "image");
        o.addProperty("profile_image", r.base + "/images/" + (image != null ? image : kind + "_" + p.get("id") + ".png"));
        o.add("city", city(p.get("city_id").getAsInt()) == null ? JsonNull.INSTANCE : cityJson(r, p.get("city_id").getAsInt()));
        return o;
    }

    static JsonObject tokenJson(String token) {
        JsonObject t = new JsonObject();
        t.addProperty("token_type", "Bearer");
        t.addProperty("access_token", token);
        return t;
    }

    JsonObject city(int id) {
        for (JsonElement c : db.getAsJsonArray("countries")) {
            JsonObject city = byId(c.getAsJsonObject().getAsJsonArray("cities"), id);
            if (city != null) {
                city.addProperty("country_id", c.getAsJsonObject().get("id").getAsInt());
                return city;
            }
        }
        return null;
    }

    JsonObject cityJson(Req r, int id) {
        JsonObject city = city(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("country_id", city.get("country_id").getAsInt());
        o.addProperty("name", tr(r, city.get("name")));
        return o;
    }

    // ---- small helpers ----

    static JsonObject answer(boolean status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject one(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject byId(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A text of the data in the request's language, when the data has both. */
    static String tr(Req r, JsonElement e) {
        return e.isJsonObject() ? e.getAsJsonObject().get(r.lang).getAsString() : e.getAsString();
    }

    static String t(Req r, String en, String ar) {
        return r.lang.equals("en") ? en : ar;
    }

    static String need(Req r, String name) {
        String v = r.q.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(422, t(r, "The " + name + " field is required", "الحقل " + name + " مطلوب"));
        }
        return v.trim();
    }

    static int number(Req r, String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fail(422, t(r, "Not a number: " + value, "ليس رقماً: " + value));
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Reads multipart/form-data: file parts into r.parts, plain fields into r.q. */
    static void multipart(byte[] b, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delimiter, 0);
        while (i >= 0) {
            int start = i + delimiter.length + 2;
            int headersEnd = indexOf(b, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(b, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null && filename == null) {
                r.q.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name != null) {
                Part p = new Part();
                p.filename = filename;
                p.bytes = content;
                Matcher m = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                p.type = m.find() ? m.group(1) : null;
                r.parts.put(name, p);
            }
            i = next;
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
