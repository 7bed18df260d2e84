/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt here). Sessions sign in at once
 * as the account of a small local graph file (facebook.graph in stubs/local/settings.properties):
 * the user, their friends and which of them use the app. Requests are answered from that file.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers "me", the app's FQL queries on the user and friend tables, and Open Graph posts.
 */
final class LocalGraph {

    private static final Pattern FQL = Pattern.compile(
            "SELECT (.+?) FROM user WHERE (.+?)(?: ORDER BY rand\\(\\))?(?: LIMIT (\\d+))?");
    private static final Pattern BY_UID = Pattern.compile("uid = (\\d+)");
    private static final Pattern FRIENDS_OF = Pattern.compile(
            "uid IN \\(SELECT uid2 FROM friend WHERE uid1 = (me\\(\\)|\\d+)\\)\\s*(AND is_app_user( = 0)?)?");

    private static JSONObject graph;
    private static final List<String> published = new ArrayList<String>();

    private LocalGraph() {
    }

    private static synchronized JSONObject graph() {
        if (graph == null) {
            try {
                Properties settings = new Properties();
                InputStream in = LocalGraph.class.getResourceAsStream("/local/settings.properties");
                settings.load(in);
                in.close();
                in = LocalGraph.class.getResourceAsStream(settings.getProperty("facebook.graph"));
                graph = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
            } catch (Exception e) {
                throw new IllegalStateException("The local Facebook graph can't be read", e);
            }
        }
        return graph;
    }

    static List<String> permissions() {
        List<String> permissions = new ArrayList<String>();
        JSONArray granted = graph().optJSONArray("permissions");
        for (int i = 0; granted != null && i < granted.length(); i++) {
            permissions.add(granted.optString(i));
        }
        return permissions;
    }

    private static JSONObject user(String uid) {
        JSONArray users = graph().optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (uid.equals(users.optJSONObject(i).optString("uid"))) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    static Response answer(Session session, String path, Bundle parameters, HttpMethod method) {
        try {
            // A session that is not open gets an error Response, not a network call.
            if (session == null || !session.isOpened()) {
                return error(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION, "The session is not open");
            }
            JSONObject me = user(graph().getString("me"));
            if ("me".equals(path) && method == HttpMethod.GET) {
                return new Response(new GraphObject(new JSONObject()
                        .put("id", me.getString("uid")).put("name", me.optString("name"))
                        .put("first_name", me.optString("first_name")).put("last_name", me.optString("last_name"))), null);
            }
            if ("/fql".equals(path) && method == HttpMethod.GET) {
                return fql(parameters.getString("q"), me.getString("uid"));
            }
            // Any POST to a "me/" path containing a colon counts as an Open Graph action, which
            // needs publish_actions in the session's permissions.
            if (path.startsWith("me/") && path.contains(":") && method == HttpMethod.POST) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return error(FacebookRequestError.Category.PERMISSION, "publish_actions was not granted");
                }
                synchronized (published) {
                    // Actions are only kept in memory, and their ids count up from "1" within the
                    // process.
                    published.add(path + " " + parameters.getString("app"));
                    return new Response(new GraphObject(new JSONObject().put("id", String.valueOf(published.size()))), null);
                }
            }
            return error(FacebookRequestError.Category.BAD_REQUEST, "Unknown path " + method + " " + path);
        } catch (JSONException e) {
            return error(FacebookRequestError.Category.CLIENT, e.getMessage());
        }
    }

    /**
     * SELECT fields FROM user WHERE (uid = N | uid IN (friends of me() or of N) [AND is_app_user[ = 0]])
     * [ORDER BY rand()] [LIMIT n].
     */
    private static Response fql(String query, String me) throws JSONException {
        // Only the FQL shapes matched here are understood; any other query gets BAD_REQUEST
        // instead of an answer.
        Matcher select = FQL.matcher(query == null ? "" : query.trim().replaceAll("\\s+", " "));
        if (!select.matches()) {
            return error(FacebookRequestError.Category.BAD_REQUEST, "Unsupported query: " + query);
        }
        String where = select.group(2).trim();
        List<JSONObject> users = new ArrayList<JSONObject>();
        Matcher byUid = BY_UID.matcher(where);
        Matcher friendsOf = FRIENDS_OF.matcher(where);
        if (byUid.matches()) {
            if (user(byUid.group(1)) != null) {
                users.add(user(byUid.group(1)));
            }
        } else if (friendsOf.matches()) {
            JSONObject owner = user("me()".equals(friendsOf.group(1)) ? me : friendsOf.group(1));
            JSONArray friends = owner == null ? new JSONArray() : owner.optJSONArray("friends");
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = user(friends.getString(i));
                // "AND is_app_user" keeps friends using the app, and "AND is_app_user = 0" keeps
                // those who don't.
                boolean appUserWanted = friendsOf.group(3) == null;
                if (friend != null && (friendsOf.group(2) == null || friend.optBoolean("is_app_user") == appUserWanted)) {
                    users.add(friend);
                }
            }
        } else {
            return error(FacebookRequestError.Category.BAD_REQUEST, "Unsupported condition: " + where);
        }
        if (query.contains("ORDER BY rand()")) {
            // rand() ordering is done by shuffling the matched users locally, so it changes from
            // call to call.
            Collections.shuffle(users);
        }
        int limit = select.group(3) == null ? users.size() : Math.min(users.size(), Integer.parseInt(select.group(3)));

        JSONArray data = new JSONArray();
        for (JSONObject user : users.subList(0, limit)) {
            JSONObject row = new JSONObject();
            for (String field : select.group(1).split(",")) {
                field = field.trim();
                if ("uid".equals(field)) {
                    // uid comes back as a number although the file stores it as a string.
                    row.put(field, Long.parseLong(user.getString("uid")));
                } else if ("pic_square".equals(field)) {
                    // pic_square is built from the uid alone, not read from the file.
                    row.put(field, "http://graph.facebook.com/" + user.getString("uid") + "/picture?type=square");
                } else if ("is_app_user".equals(field)) {
                    row.put(field, user.optBoolean(field));
                } else {
                    row.put(field, user.opt(field));
                }
            }
            data.put(row);
        }
        return new Response(new GraphObject(new JSONObject().put("data", data)), null);
    }

    private static Response error(FacebookRequestError.Category category, String message) {
        return new Response(null, new FacebookRequestError(category, message));
    }
}
