// Stand-in for the LMS server and its set-up listener (test support; not part of the app).
package lmsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the LMS server and its set-up listener, used by the tests.
 * Bound to 127.0.0.1 only. Every answer is computed from the data file lmsstub/data.json (held live
 * in {@link #data()}) and the request. Request bodies are raw JSON (the app labels them as form
 * data); form fields and query parameters are read as well. Errors are HTTP 200 with a JSON body.
 */
public final class StubServer {

    private static final long DEFAULT_START = 1704067200L;
    private static final long DEFAULT_END = 2145916800L;
    private static final int DEFAULT_MAX_ATTEMPTS = 3;

    private final HttpServer mServer;
    private final ExecutorService mPool;
    private final JSONObject mData;
    private final Map<String, Integer> mTokens = new ConcurrentHashMap<>();

    private StubServer(HttpServer server, ExecutorService pool, JSONObject data) {
        mServer = server;
        mPool = pool;
        mData = data;
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with a fresh copy of the data file. */
    public static StubServer start(int port) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(read(resource("data.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data.json: " + e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lmsstub");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(server, pool, data);
        server.createContext("/", stub::handle);
        server.setExecutor(pool);
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String setupUrl() {
        return baseUrl() + "/lmx/index.php?r=lmx/webService/listener";
    }

    /** The live data; tests may change it (lock on it while doing so). */
    public JSONObject data() {
        return mData;
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String r = query.containsKey("r") ? query.get("r") : "";
            if (path.equals("/logo.png")) {
                send(ex, 200, "image/png", read(resource("logo.png")));
                return;
            }
            if (path.equals("/index.php") && r.equals("mobile/api/getContent")) {
                getContent(ex, query);
                return;
            }
            JSONObject req = request(ex, query);
            Object answer;
            synchronized (mData) {
                if (path.equals("/lmx/index.php") && r.equals("lmx/webService/listener")) {
                    answer = setup(req);
                } else if (path.equals("/index.php") && r.startsWith("mobile/api/")) {
                    answer = api(r.substring("mobile/api/".length()), req);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String name, JSONObject req) throws JSONException {
        switch (name) {
            case "jxauthenticate": return authenticate(req);
            case "jxRegisterUser": return register(req);
            case "jxForwardSync": return forwardSync(req);
            case "jxGetCourses": return getCourses(req);
            case "jxGetPapers": return getPapers(req);
            case "jxGetCalendar": return getCalendar(req);
            case "jxGetAskExpertQuery": return getExpertQueries(req);
            case "jxGetAnnouncements": return getAnnouncements(req);
            case "jxGetTrainingManifest": return getTrainingManifest(req);
            case "jxGetPaperData": return getPaperData(req);
            case "jxGetPaperPreviousAttempts": return getPreviousAttempts(req);
            case "jxAskExpertQuery": return askExpert(req);
            case "jxSetLibraryClicks": return libraryClick(req);
            case "jxGetLibrary": return getLibrary(req);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ set-up, login, register

    private JSONObject setup(JSONObject req) throws JSONException {
        String name = req.optString("org_name");
        String code = req.optString("org_code");
        for (JSONObject org : list(mData.getJSONArray("organisations"))) {
            if (org.getString("name").equalsIgnoreCase(name.trim()) && org.getString("code").equals(code.trim())) {
                JSONObject d = new JSONObject();
                d.put("instance_url", baseUrl());
                d.put("logo_url", org.optString("logo").isEmpty() ? "" : baseUrl() + "/logo.png");
                for (String k : new String[]{"company_label", "company_color_theme", "company_username_label", "company_password_label"}) {
                    if (org.has(k)) d.put(k, org.get(k));
                }
                d.put("preference_settings", org.getJSONObject("preference_settings"));
                return new JSONObject().put("success", true).put("message", "Success").put("messageText", "Success").put("data", d);
            }
        }
        String msg = "Invalid organisation name or code";
        return new JSONObject().put("success", false).put("message", msg).put("messageText", msg);
    }

    private JSONObject authenticate(JSONObject req) throws JSONException {
        String login = req.optString("username");
        for (JSONObject u : list(mData.getJSONArray("users"))) {
            if ((u.getString("login").equals(login) || u.optString("email").equalsIgnoreCase(login))
                    && u.getString("password").equals(req.optString("password"))) {
                if (u.has("disabled")) return error(u.getString("disabled"));
                String token = UUID.randomUUID().toString().replace("-", "");
                mTokens.put(token, u.getInt("id"));
                JSONObject d = new JSONObject().put("id", u.getInt("id")).put("token", token).put("full_name", u.getString("full_name"));
                return new JSONObject().put("error", 0).put("data", d);
            }
        }
        return error(new JSONObject().put("password", "Incorrect username or password"));
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String fullName = req.optString("fullName").trim();
        String email = req.optString("email").trim();
        String password = req.optString("password");
        if (fullName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return new JSONObject().put("success", 0).put("message", "Please fill in all the fields");
        }
        if (!password.equals(req.optString("confirmPassword", password))) {
            return new JSONObject().put("success", 0).put("message", "Passwords do not match");
        }
        JSONArray users = mData.getJSONArray("users");
        int maxId = 0;
        for (JSONObject u : list(users)) {
            if (u.getString("login").equalsIgnoreCase(email) || u.optString("email").equalsIgnoreCase(email)) {
                return new JSONObject().put("success", 0).put("message", "A user with this login already exists");
            }
            maxId = Math.max(maxId, u.getInt("id"));
        }
        users.put(new JSONObject().put("id", maxId + 1).put("login", email).put("password", password)
                .put("full_name", fullName).put("email", email).put("mobile", req.optString("mobileNo")));
        return new JSONObject().put("success", 1).put("message", "Registered successfully");
    }

    // ------------------------------------------------------------------ uploads

    private JSONObject forwardSync(JSONObject req) throws JSONException {
        Integer user = user(req);
        String courseError = "";
        String paperError = "";
        if (user == null) {
            courseError = paperError = "Invalid token";
        } else {
            JSONArray courseData = req.optJSONArray("courseData");
            for (int i = 0; courseData != null && i < courseData.length(); i++) {
                JSONObject item = courseData.optJSONObject(i);
                if (item == null || !item.has("training_object_id") || !item.has("attempt")) {
                    courseError = "Bad course record " + i;
                    continue;
                }
                if (session(user, "course_sessions", "courses", item.getLong("training_object_id")) == null) {
                    courseError = "Unknown course " + item.getLong("training_object_id");
                    continue;
                }
                storeCourseResult(user, item);
            }
            JSONArray paperData = req.optJSONArray("paperData");
            for (int i = 0; paperData != null && i < paperData.length(); i++) {
                JSONObject item = paperData.optJSONObject(i);
                String err = item == null ? "Bad paper record " + i : storePaperResult(user, item);
                if (err != null) paperError = err;
            }
        }
        JSONObject success = new JSONObject().put("course", courseError.isEmpty()).put("paper", paperError.isEmpty());
        JSONObject error = new JSONObject().put("course", courseError).put("paper", paperError);
        return new JSONObject().put("success", success).put("error", error);
    }

    /** Upsert by (user, training object, attempt); SCORM records carry start_time, others do not. */
    private void storeCourseResult(int user, JSONObject item) throws JSONException {
        long tobj = item.getLong("training_object_id");
        int attempt = item.getInt("attempt");
        JSONArray results = mData.getJSONArray("course_results");
        JSONObject rec = null;
        for (JSONObject r : list(results)) {
            if (r.getInt("user_id") == user && r.getLong("training_object_id") == tobj && r.getInt("attempt") == attempt) rec = r;
        }
        if (rec == null) {
            rec = new JSONObject().put("user_id", user).put("training_object_id", tobj).put("attempt", attempt);
            results.put(rec);
        }
        rec.put("kind", item.has("start_time") ? "scorm" : "other");
        for (String k : new String[]{"status", "score", "maxscore", "start_time", "end_time", "created", "updated"}) {
            if (item.has(k)) rec.put(k, item.get(k));
        }
        JSONArray tracks = item.optJSONArray("trackingData");
        if (tracks != null) {
            JSONArray copy = new JSONArray();
            for (JSONObject t : list(tracks)) {
                copy.put(new JSONObject().put("parameter", t.optString("parameter")).put("value", t.optString("value"))
                        .put("created", t.optLong("created")).put("updated", t.optLong("updated")));
            }
            rec.put("trackingData", copy);
        }
    }

    /** Upsert of a paper attempt by upr_id; a finished attempt is scored and never reopened. */
    private String storePaperResult(int user, JSONObject item) throws JSONException {
        long uprId = item.optLong("upr_id");
        long tobj = item.optLong("training_object_id");
        int attemptNo = item.optInt("attempt");
        JSONObject att = null;
        for (JSONObject a : list(mData.getJSONArray("paper_attempts"))) {
            if (a.getInt("user_id") == user && (a.getLong("upr_id") == uprId
                    || (a.getLong("training_object_id") == tobj && a.getInt("attempt") == attemptNo))) att = a;
        }
        if (att == null) {
            JSONObject session = session(user, "paper_sessions", "assessments", tobj);
            if (session == null) return "Unknown assessment " + tobj;
            att = newAttempt(user, session, attemptNo);
        }
        if (finished(att)) return null;
        int status = item.optInt("status", -1);
        att.put("status", status).put("start_time", item.optLong("start_time")).put("end_time", item.optLong("end_time"))
                .put("updated", item.optLong("updated", now()));
        JSONArray tracks = item.optJSONArray("trackingData");
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject t = tracks.getJSONObject(i);
            for (JSONObject upa : list(att.getJSONArray("upa"))) {
                if (upa.getLong("id") == t.optLong("id") || upa.getLong("question_id") == t.optLong("question_id")) {
                    upa.put("marked_answers", t.has("marked_answers") ? t.get("marked_answers") : JSONObject.NULL);
                }
            }
        }
        if (finished(att)) {
            JSONObject paper = byId("papers", att.getLong("paper_id"));
            int score = 0;
            for (JSONObject upa : list(att.getJSONArray("upa"))) {
                JSONObject q = question(paper, upa.getLong("question_id"));
                if (q != null && correct(q, upa.isNull("marked_answers") ? null : upa.getString("marked_answers"))) {
                    score += q.getInt("marks");
                }
            }
            att.put("score", score).put("result", score >= att.getDouble("passing_score") ? "Passed" : "Failed");
        }
        return null;
    }

    private static boolean finished(JSONObject att) throws JSONException {
        int s = att.getInt("status");
        return s > 3 && att.getLong("end_time") != 0;
    }

    /** Scores one answer text as the app's answer fragments write it. */
    static boolean correct(JSONObject q, String answer) throws JSONException {
        if (answer == null || answer.trim().isEmpty()) return false;
        String a = answer.trim();
        switch (q.getInt("type")) {
            case 1:
                return ids(a).equals(ids(q.get("correct").toString()));
            case 2:
            case 7:
                return ids(a).equals(ids(q.get("correct").toString())) && ids(a).size() == 1;
            case 3: {
                JSONObject given;
                try {
                    given = new JSONObject(a);
                } catch (JSONException e) {
                    return false;
                }
                for (JSONObject p : list(q.getJSONArray("pairs"))) {
                    if (!p.getString("right_id").equals(given.optString(p.getString("left_id")))) return false;
                }
                return true;
            }
            case 4: {
                String blanks = new JSONObject(a).getString("foo"); // the app's form: {"foo":"[\"Paris\",\"Rome\"]"}, or "" when empty
                JSONArray given = new JSONArray(blanks.isEmpty() ? "[]" : blanks);
                JSONArray want = q.getJSONArray("correct");
                if (given.length() != want.length()) return false;
                for (int i = 0; i < want.length(); i++) {
                    if (!given.optString(i).trim().equalsIgnoreCase(want.getString(i).trim())) return false;
                }
                return true;
            }
            default:
                return false;
        }
    }

    private static TreeSet<Long> ids(String text) {
        TreeSet<Long> set = new TreeSet<>();
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!part.isEmpty()) {
                try {
                    set.add(Long.parseLong(part));
                } catch (NumberFormatException e) {
                    set.add(Long.MIN_VALUE);
                }
            }
        }
        return set;
    }

    // ------------------------------------------------------------------ manifests

    private JSONObject getCourses(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return error(new JSONObject().put("system", "Invalid token"));
        JSONArray out = new JSONArray();
        for (JSONObject s : assigned(mData.getJSONArray("course_sessions"), user)) out.put(courseSession(user, s, null));
        return new JSONObject().put("error", 0).put("data", out);
    }

    private JSONObject getPapers(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return error(new JSONObject().put("system", "Invalid token"));
        JSONArray out = new JSONArray();
        for (JSONObject s : assigned(mData.getJSONArray("paper_sessions"), user)) out.put(paperSessionJson(user, s, null));
        return new JSONObject().put("error", 0).put("data", out);
    }

    private JSONObject getTrainingManifest(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return error(new JSONObject().put("system", "Invalid token").toString());
        JSONArray out = new JSONArray();
        for (JSONObject t : assigned(mData.getJSONArray("trainings"), user)) {
            JSONArray courses = new JSONArray();
            for (JSONObject s : list(t.getJSONArray("courses"))) courses.put(courseSession(user, s, t));
            JSONArray papers = new JSONArray();
            for (JSONObject s : list(t.getJSONArray("assessments"))) papers.put(paperSessionJson(user, s, t));
            out.put(new JSONObject().put("id", t.getInt("id")).put("training_category_id", t.getInt("training_category_id"))
                    .put("training_created_date", t.getLong("created")).put("end_date", t.getLong("end_date"))
                    .put("name", t.getString("name")).put("description", t.getString("description"))
                    .put("training_category_name", t.getString("training_category_name"))
                    .put("training_objects", new JSONObject().put("courses", courses).put("assessments", papers)));
        }
        if (out.length() == 0) return error(new JSONObject().put("system", "No training assigned").toString());
        return new JSONObject().put("error", 0).put("data", out);
    }

    private JSONObject courseSession(int user, JSONObject s, JSONObject training) throws JSONException {
        JSONObject c = byId("courses", s.getLong("course_id"));
        JSONObject o = new JSONObject();
        o.put("id", c.getInt("id")).put("training_object_id", s.getInt("training_object_id"))
                .put("training_object_course_id", s.getInt("training_object_course_id")).put("training_object_type", 1)
                .put("name", c.getString("name")).put("description", c.getString("description"));
        times(o, s);
        o.put("content_id", c.getInt("content_id")).put("cover_image_id", c.optInt("cover_image_id", 1)).put("type", c.getInt("type"))
                .put("size", c.getString("size")).put("uncompressed_size", c.getString("uncompressed_size"))
                .put("extension", c.getString("extension")).put("course_created_date", c.optLong("created", DEFAULT_START));
        dependency(o, user, s, training);
        JSONArray scorm = new JSONArray();
        JSONObject other = null;
        for (JSONObject r : list(mData.getJSONArray("course_results"))) {
            if (r.getInt("user_id") != user || r.getLong("training_object_id") != s.getLong("training_object_id")) continue;
            JSONObject a = new JSONObject().put("attempt", r.getInt("attempt")).put("status", r.optString("status"))
                    .put("created", r.optLong("created")).put("updated", r.optLong("updated"));
            if ("scorm".equals(r.getString("kind"))) {
                a.put("score", r.optString("score")).put("maxscore", r.optString("maxscore"));
                if (r.has("trackingData")) a.put("trackingData", r.getJSONArray("trackingData"));
                scorm.put(a);
            } else if (other == null || other.getInt("attempt") < a.getInt("attempt")) {
                other = a;
            }
        }
        if (scorm.length() > 0 || other != null) {
            JSONObject prev = new JSONObject();
            if (scorm.length() > 0) prev.put("course_scorm", scorm);
            if (other != null) prev.put("course_other", other);
            o.put("previous_attempts", prev);
        }
        return o;
    }

    private JSONObject paperSessionJson(int user, JSONObject s, JSONObject training) throws JSONException {
        JSONObject p = byId("papers", s.getLong("paper_id"));
        JSONObject o = new JSONObject().put("id", p.getInt("id"));
        if (s.has("session_name")) {
            o.put("session_name", s.getString("session_name")).put("template_name", p.getString("name"));
        } else {
            o.put("name", p.getString("name"));
        }
        o.put("duration", p.getInt("duration")).put("instruction", p.getString("instruction"));
        times(o, s);
        JSONArray sections = new JSONArray();
        for (JSONObject sec : list(p.getJSONArray("sections"))) {
            sections.put(new JSONObject().put("id", sec.getInt("id")).put("name", sec.getString("name"))
                    .put("instructions", sec.optString("instructions")));
        }
        o.put("sections", sections).put("training_object_id", s.getInt("training_object_id"))
                .put("training_object_paper_id", s.getInt("training_object_paper_id")).put("training_object_type", 3)
                .put("back_tracing", p.optInt("back_tracing", 1)).put("mandatory_mode", p.optInt("mandatory_mode", 0));
        dependency(o, user, s, training);
        JSONArray prev = previousAttempts(user, s.getLong("training_object_id"));
        if (prev.length() > 0) o.put("previous_attempts", prev);
        return o;
    }

    private static void times(JSONObject o, JSONObject s) throws JSONException {
        o.put("start_time", s.optLong("start_time", DEFAULT_START)).put("end_time", s.optLong("end_time", DEFAULT_END))
                .put("max_attempts", s.optInt("max_attempts", DEFAULT_MAX_ATTEMPTS));
    }

    /** Adds the one dependency of a training object: the object it depends on, met or not by the user. */
    private void dependency(JSONObject o, int user, JSONObject s, JSONObject training) throws JSONException {
        if (!s.has("depends_on")) return;
        if (training == null) {
            // a course session outside a training depends on another course session
            training = new JSONObject().put("courses", mData.getJSONArray("course_sessions")).put("assessments", new JSONArray());
        }
        long pre = s.getLong("depends_on");
        String name = null;
        String type = null;
        boolean met = false;
        for (JSONObject c : list(training.getJSONArray("courses"))) {
            if (c.getLong("training_object_id") != pre) continue;
            name = byId("courses", c.getLong("course_id")).getString("name");
            type = "course";
            for (JSONObject r : list(mData.getJSONArray("course_results"))) {
                String st = r.optString("status");
                met |= r.getInt("user_id") == user && r.getLong("training_object_id") == pre
                        && (st.equals("passed") || st.equals("completed"));
            }
        }
        for (JSONObject a : list(training.getJSONArray("assessments"))) {
            if (a.getLong("training_object_id") != pre) continue;
            name = a.has("session_name") ? a.getString("session_name") : byId("papers", a.getLong("paper_id")).getString("name");
            type = "assessment";
            for (JSONObject att : list(mData.getJSONArray("paper_attempts"))) {
                met |= att.getInt("user_id") == user && att.getLong("training_object_id") == pre && "Passed".equals(att.optString("result"));
            }
        }
        if (name == null) return;
        o.put("dependency", new JSONArray().put(new JSONObject().put("id", s.getInt("training_object_id"))
                .put("name", name).put("type", type).put("satisfied", met ? 1 : 0)));
    }

    // ------------------------------------------------------------------ papers

    private JSONObject getPaperData(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return paperError("Invalid token");
        JSONObject session = session(user, "paper_sessions", "assessments", req.optLong("training_object_id"));
        if (session == null) return paperError("Assessment not assigned");
        JSONObject paper = byId("papers", session.getLong("paper_id"));
        int last = 0;
        int done = 0;
        JSONObject lastDone = null;
        for (JSONObject a : list(mData.getJSONArray("paper_attempts"))) {
            if (a.getInt("user_id") != user || a.getLong("training_object_id") != session.getLong("training_object_id")) continue;
            last = Math.max(last, a.getInt("attempt"));
            if (finished(a)) {
                done++;
                if (lastDone == null || lastDone.getInt("attempt") < a.getInt("attempt")) lastDone = a;
            }
        }
        if (done >= session.optInt("max_attempts", DEFAULT_MAX_ATTEMPTS)) return paperError("Maximum attempts crossed!");
        JSONObject att = newAttempt(user, session, last + 1);
        if (att.getJSONArray("upa").length() == 0) return paperError("Server Issue. No questions in assessment.");
        JSONObject upr = new JSONObject().put("id", att.getLong("upr_id")).put("mobile_id", att.getLong("mobile_id"))
                .put("attempt", att.getInt("attempt")).put("passing_score", att.getDouble("passing_score"))
                .put("max_score", att.getInt("max_score"))
                .put("previous_score", lastDone == null ? "N/A" : String.valueOf(lastDone.getInt("score")))
                .put("result", lastDone == null ? "N/A" : lastDone.getString("result"));
        JSONObject d = new JSONObject().put("uprData", upr).put("upaData", upaData(att, paper));
        return new JSONObject().put("error", "0").put("data", d);
    }

    private JSONObject getPreviousAttempts(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return error(new JSONObject().put("system", "Invalid token"));
        JSONObject session = session(user, "paper_sessions", "assessments", req.optLong("trainingObjectId"));
        if (session == null) return error(new JSONObject().put("system", "Assessment not assigned"));
        JSONObject p = byId("papers", session.getLong("paper_id"));
        JSONObject o = new JSONObject().put("id", p.getInt("id"));
        o.put(session.has("session_name") ? "session_name" : "name", session.optString("session_name", p.getString("name")));
        o.put("training_object_id", session.getInt("training_object_id"))
                .put("previous_attempts", previousAttempts(user, session.getLong("training_object_id")));
        return new JSONObject().put("error", 0).put("data", new JSONArray().put(o));
    }

    /** Creates and stores attempt number attemptNo with every question of the paper, in section order. */
    private JSONObject newAttempt(int user, JSONObject session, int attemptNo) throws JSONException {
        JSONObject paper = byId("papers", session.getLong("paper_id"));
        long uprId = 5000;
        long upaId = 70000;
        for (JSONObject a : list(mData.getJSONArray("paper_attempts"))) {
            uprId = Math.max(uprId, a.getLong("upr_id"));
            for (JSONObject u : list(a.getJSONArray("upa"))) upaId = Math.max(upaId, u.getLong("id"));
        }
        uprId++;
        JSONArray upa = new JSONArray();
        int max = 0;
        for (JSONObject sec : list(paper.getJSONArray("sections"))) {
            for (JSONObject q : list(sec.getJSONArray("questions"))) {
                upa.put(new JSONObject().put("id", ++upaId).put("section_id", sec.getLong("id")).put("question_id", q.getLong("id"))
                        .put("max_score", q.getInt("marks")).put("marked_answers", JSONObject.NULL));
                max += q.getInt("marks");
            }
        }
        long t = now();
        JSONObject att = new JSONObject().put("upr_id", uprId).put("mobile_id", uprId).put("user_id", user)
                .put("training_object_id", session.getLong("training_object_id")).put("paper_id", paper.getLong("id"))
                .put("attempt", attemptNo).put("status", 0).put("start_time", 0).put("end_time", 0).put("score", 0)
                .put("max_score", max).put("passing_score", paper.getDouble("passing_score")).put("result", "")
                .put("created", t).put("updated", t).put("upa", upa);
        mData.getJSONArray("paper_attempts").put(att);
        return att;
    }

    private JSONArray upaData(JSONObject att, JSONObject paper) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject u : list(att.getJSONArray("upa"))) {
            JSONObject q = question(paper, u.getLong("question_id"));
            int type = q.getInt("type");
            JSONObject o = new JSONObject().put("id", u.getLong("id")).put("sectionID", u.getLong("section_id"))
                    .put("questionID", q.getLong("id")).put("max_score", q.getInt("marks")).put("questionText", q.getString("text"))
                    .put("questionType", type == 7 ? 1 : type).put("allow_shuffle", q.optInt("allow_shuffle", 0));
            if (type == 7) o.put("mcqAnswerType", 1);
            JSONArray answers = new JSONArray();
            if (type == 3) {
                for (JSONObject p : list(q.getJSONArray("pairs"))) {
                    answers.put(new JSONObject().put("id", p.getLong("id")).put("left_id", p.getString("left_id"))
                            .put("answer_left", p.getString("left")).put("right_id", p.getString("right_id"))
                            .put("answer_right", p.getString("right")));
                }
            } else if (q.has("answers")) {
                for (JSONObject a : list(q.getJSONArray("answers"))) {
                    answers.put(new JSONObject().put("id", a.getLong("id")).put("answerText", a.getString("text")));
                }
            }
            out.put(o.put("answers", answers.toString()));
        }
        return out;
    }

    private JSONArray previousAttempts(int user, long tobj) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list(mData.getJSONArray("paper_attempts"))) {
            if (a.getInt("user_id") != user || a.getLong("training_object_id") != tobj) continue;
            boolean done = finished(a);
            JSONObject o = new JSONObject().put("attempt", a.getInt("attempt")).put("upr_id", a.getLong("upr_id"))
                    .put("mobile_id", a.getLong("mobile_id")).put("uprStatus", done ? a.getInt("status") : 0)
                    .put("start_time", a.getLong("start_time")).put("end_time", a.getLong("end_time"))
                    .put("score", String.valueOf(a.getInt("score"))).put("status", done ? a.getString("result") : "N/A")
                    .put("maxscore", a.getInt("max_score")).put("passing_score", a.getDouble("passing_score"))
                    .put("created", a.getLong("created")).put("updated", a.getLong("updated"));
            if (!done) o.put("upaData", upaData(a, byId("papers", a.getLong("paper_id"))));
            out.put(o);
        }
        return out;
    }

    /** The session of one kind ("paper_sessions" with a training's "assessments", or "course_sessions" with its
     *  "courses"), stand-alone or in a training, with this training object id assigned to the user. */
    private JSONObject session(int user, String sessions, String inTraining, long tobj) throws JSONException {
        List<JSONObject> all = new ArrayList<>(assigned(mData.getJSONArray(sessions), user));
        for (JSONObject t : assigned(mData.getJSONArray("trainings"), user)) all.addAll(list(t.getJSONArray(inTraining)));
        for (JSONObject s : all) {
            if (s.getLong("training_object_id") == tobj) return s;
        }
        return null;
    }

    private static JSONObject question(JSONObject paper, long id) throws JSONException {
        for (JSONObject sec : list(paper.getJSONArray("sections"))) {
            for (JSONObject q : list(sec.getJSONArray("questions"))) {
                if (q.getLong("id") == id) return q;
            }
        }
        return null;
    }

    private static JSONObject paperError(String text) throws JSONException {
        return new JSONObject().put("error", "1").put("msg", new JSONObject().put("system", text));
    }

    // ------------------------------------------------------------------ calendar, expert, announcements

    private JSONObject getCalendar(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return error(new JSONObject().put("system", "Invalid token"));
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        JSONArray out = new JSONArray();
        for (JSONObject c : assigned(mData.getJSONArray("calendar"), user)) {
            List<String> dates = new ArrayList<>();
            JSONArray fixed = c.optJSONArray("dates");
            for (int i = 0; fixed != null && i < fixed.length(); i++) dates.add(fixed.getString(i));
            JSONArray offsets = c.optJSONArray("day_offsets");
            for (int i = 0; offsets != null && i < offsets.length(); i++) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, offsets.getInt(i));
                dates.add(fmt.format(day.getTime()));
            }
            if (dates.isEmpty()) continue;
            out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                    .put("dates", new JSONArray(dates).toString()).put("startDate", dates.get(0))
                    .put("endDate", dates.get(dates.size() - 1)).put("ilt", c.getString("ilt"))
                    .put("trainer", c.getString("trainer")).put("location", c.getString("location")));
        }
        return new JSONObject().put("data", new JSONObject().put("classroomCount", out.length()).put("classroomTrainings", out));
    }

    private JSONObject getExpertQueries(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return new JSONObject().put("error", 1).put("msg", "Invalid token");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject q : list(mData.getJSONArray("expert_queries"))) {
            if (q.getInt("user_id") == user) mine.add(q);
        }
        if (mine.isEmpty()) return new JSONObject().put("error", 1).put("msg", "No query found");
        Collections.reverse(mine);  // newest (last added) first
        JSONArray out = new JSONArray();
        for (JSONObject q : mine) {
            JSONObject expert = q.optJSONObject("expert");
            out.put(new JSONObject().put("id", q.getLong("id")).put("query_subject", q.getString("subject"))
                    .put("query", q.getString("query")).put("query_reply", q.isNull("reply") ? JSONObject.NULL : q.getString("reply"))
                    .put("firstname", expert == null ? "" : expert.optString("firstname"))
                    .put("middlename", expert == null ? "" : expert.optString("middlename"))
                    .put("lastname", expert == null ? "" : expert.optString("lastname")));
        }
        return new JSONObject().put("error", 0).put("data", new JSONObject().put("response", out.toString()));
    }

    private JSONObject askExpert(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return new JSONObject().put("error", 1).put("msg", "Invalid token");
        String subject = req.optString("querySubject").trim();
        String text = req.optString("query").trim();
        if (subject.isEmpty() || text.isEmpty()) return new JSONObject().put("error", 1).put("msg", "Subject and query are required");
        JSONArray queries = mData.getJSONArray("expert_queries");
        long id = 900;
        for (JSONObject q : list(queries)) id = Math.max(id, q.getLong("id"));
        id++;
        long t = now();
        queries.put(new JSONObject().put("id", id).put("user_id", user).put("subject", subject).put("query", text)
                .put("reply", JSONObject.NULL).put("created", t).put("updated", t));
        JSONObject d = new JSONObject().put("queryId", id).put("querySubject", subject).put("query", text).put("queryIdServer", id)
                .put("queryReply", "").put("userId", user).put("userFirstName", "").put("userMiddleName", "")
                .put("userLastName", "").put("resolveStatus", 0).put("created", t).put("updated", t);
        return new JSONObject().put("error", 0).put("data", d);
    }

    private JSONObject getAnnouncements(JSONObject req) throws JSONException {
        Integer user = user(req);
        if (user == null) return new JSONObject().put("success", 0).put("message", "Invalid token");
        JSONArray out = new JSONArray();
        for (JSONObject a : assigned(mData.getJSONArray("announcements"), user)) {
            out.put(new JSONObject().put("title", a.getString("title")).put("message", a.getString("message"))
                    .put("announcer", a.getString("announcer")));
        }
        return new JSONObject().put("success", 1).put("message", "").put("result", out);
    }

    // ------------------------------------------------------------------ library and content

    private JSONObject getLibrary(JSONObject req) throws JSONException {
        long category = req.optLong("category_id", -1);
        JSONObject lib = mData.getJSONObject("library");
        JSONArray categories = new JSONArray();
        for (JSONObject c : list(lib.getJSONArray("categories"))) {
            if (c.optLong("parent", -1) == category) {
                categories.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title")));
            }
        }
        JSONArray courses = new JSONArray();
        for (JSONObject c : list(lib.getJSONArray("courses"))) {
            if (c.optLong("category", -1) != category) continue;
            courses.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
                    .put("description", c.getString("description")).put("type", c.getInt("type"))
                    .put("size", c.getDouble("size")).put("contentId", c.getInt("content_id"))
                    .put("contentid", c.getInt("content_id")).put("extension", c.getString("extension")));
        }
        return new JSONObject().put("error", 0).put("categories", categories).put("courses", courses);
    }

    private JSONObject libraryClick(JSONObject req) throws JSONException {
        if (user(req) == null) return new JSONObject().put("error", 1).put("msg", "Invalid token");
        for (JSONObject c : list(mData.getJSONObject("library").getJSONArray("courses"))) {
            if (c.getLong("id") == req.optLong("courseId", -1)) {
                c.put("clicks", c.optInt("clicks") + 1);
                return new JSONObject().put("error", 0).put("clicks", c.getInt("clicks"));
            }
        }
        return new JSONObject().put("error", 1).put("msg", "Unknown library course");
    }

    /** GET: the zip of a content folder; a type 2 content is its one file named &lt;courseID&gt;.&lt;ext&gt;. */
    private void getContent(HttpExchange ex, Map<String, String> query) throws Exception {
        JSONObject content = null;
        synchronized (mData) {
            String token = query.get("token");
            if (token != null && !mTokens.containsKey(token)) {
                send(ex, 403, "text/plain", "invalid token".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (JSONObject c : list(mData.getJSONArray("contents"))) {
                if (String.valueOf(c.getLong("id")).equals(query.get("contentID"))) content = c;
            }
        }
        String courseId = query.get("courseID");
        if (content == null || courseId == null) {
            send(ex, 404, "text/plain", "no such content".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(resource("content/" + content.getString("folder")).toURI());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (content.getInt("type") == 1) {
                List<File> dirs = new ArrayList<>();
                List<File> files = new ArrayList<>();
                walk(dir, dirs, files);
                for (File d : dirs) zip.putNextEntry(new ZipEntry(relative(dir, d) + "/"));
                for (File f : files) {
                    zip.putNextEntry(new ZipEntry(relative(dir, f)));
                    zip.write(Files.readAllBytes(f.toPath()));
                }
            } else {
                File f = dir.listFiles()[0];
                String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1);
                zip.putNextEntry(new ZipEntry(courseId + "." + ext));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private static void walk(File dir, List<File> dirs, List<File> files) {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                dirs.add(c);
                walk(c, dirs, files);
            } else {
                files.add(c);
            }
        }
    }

    private static String relative(File root, File f) {
        return root.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
    }

    // ------------------------------------------------------------------ helpers

    private Integer user(JSONObject req) {
        String token = req.optString("token", null);
        return token == null ? null : mTokens.get(token);
    }

    /** Items with no "users" list, or whose list holds the user. */
    private static List<JSONObject> assigned(JSONArray items, int user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(items)) {
            JSONArray users = o.optJSONArray("users");
            boolean ok = users == null;
            for (int i = 0; users != null && i < users.length(); i++) ok |= users.getInt(i) == user;
            if (ok) out.add(o);
        }
        return out;
    }

    private JSONObject byId(String key, long id) throws JSONException {
        for (JSONObject o : list(mData.getJSONArray(key))) {
            if (o.getLong("id") == id) return o;
        }
        throw new JSONException("no " + key + " id " + id);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject error(Object msg) throws JSONException {
        return new JSONObject().put("error", 1).put("msg", msg);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The body as JSON (or form fields, a field holding JSON object text is merged), plus query parameters. */
    private static JSONObject request(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JSONObject req = new JSONObject();
        if (body.startsWith("{")) {
            req = new JSONObject(body);
        } else {
            for (Map.Entry<String, String> e : parseForm(body).entrySet()) {
                if (e.getValue().trim().startsWith("{")) {
                    try {
                        JSONObject inner = new JSONObject(e.getValue());
                        for (Iterator<String> it = inner.keys(); it.hasNext(); ) {
                            String k = it.next();
                            req.put(k, inner.get(k));
                        }
                        continue;
                    } catch (JSONException ignored) {
                        // not JSON: kept as a plain field
                    }
                }
                req.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!req.has(e.getKey())) req.put(e.getKey(), e.getValue());
        }
        return req;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static URL resource(String name) throws IOException {
        URL url = StubServer.class.getResource("/lmsstub/" + name);
        if (url == null) throw new IOException("missing resource lmsstub/" + name);
        return url;
    }

    private static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return read(in);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
