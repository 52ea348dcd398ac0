package standin;

import static org.robolectric.Shadows.shadowOf;
import static standin.Backend.o;
import static standin.Backend.str;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Facebook's sign-in service as the served Facebook SDK reaches it: its login screen
 * (a Facebook web page inside FacebookActivity on a phone) and its Graph API. Facebook's users and
 * the access tokens handed out are its state, on the stand-in server under /facebook/. Two
 * Robolectric shadows, which a test names in @Config(shadows = ...), lead the SDK there:
 * {@link LoginScreen} signs the user in and hands the app the access token, {@link GraphConnection}
 * sends the SDK's Graph requests to the stand-in, which answers /me with the user's fields.
 */
public final class FacebookStandIn {
    /** Facebook's users by id, each with its Graph fields. */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** Access tokens handed out: token, user id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public void addUser(String id, String firstName, String lastName, String email, String gender) {
        users.put(id, Map.of("id", id, "first_name", firstName, "last_name", lastName, "name", firstName + " " + lastName,
                "email", email, "gender", gender, "locale", "en_US"));
    }

    /** Answers a GET under /facebook/: the login page's sign-in, or a Graph path (after its version). */
    JsonObject answer(String path, Map<String, String> q) {
        path = path.replaceFirst("^v\\d+\\.\\d+/", "");
        if (path.equals("dialog/oauth")) {
            Map<String, String> user = Backend.first(users.values(), u -> u.get("email").equalsIgnoreCase(q.get("email")));
            if (user == null) return error("The email you entered isn't connected to an account.", 1);
            String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user.get("id"));
            return o("access_token", token, "user_id", user.get("id"), "granted_scopes", q.get("scope"), "expires_in", 5184000);
        }
        Map<String, String> user = users.get(tokens.getOrDefault(Backend.or(q.get("access_token"), ""), ""));
        if (user == null) return error("Invalid OAuth access token.", 190);
        if (!path.equals("me")) return error("Unknown path components: /" + path, 2500);
        JsonObject me = o("id", user.get("id"));
        for (String field : Backend.or(q.get("fields"), "id,name").split(",")) {
            field = field.trim().replaceFirst("\\..*", "");
            if (field.equals("picture")) me.add(field, o("data", o("is_silhouette", true)));
            else if (user.containsKey(field)) me.addProperty(field, user.get(field));
        }
        return me;
    }

    private static JsonObject error(String message, int code) {
        return o("error", o("message", message, "type", "OAuthException", "code", code));
    }

    /** Where the stand-in listens (set by StandIn.pointAppAtServer). */
    static String base() {
        return System.getProperty("standin.facebook.url");
    }

    /**
     * Facebook's login screen in FacebookActivity: the user signs in there as {@link #account} and
     * grants what the app asks; the screen answers the activity that opened it (the one shown) with
     * the access token, or cancelled when the sign-in fails.
     */
    @Implements(FacebookActivity.class)
    public static class LoginScreen extends ShadowActivity {
        /** The e-mail of the Facebook account the user signs in with. */
        public static String account;
        @RealObject
        private FacebookActivity activity;

        @Implementation
        protected Fragment getFragment() throws Exception {
            Activity caller = Host.current();
            Parcelable request = activity.getIntent().getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            Collection<String> scope = ReflectionHelpers.callInstanceMethod(request, "getPermissions");
            String appId = FacebookSdk.getApplicationId();
            HttpURLConnection c = (HttpURLConnection) new URL(base() + "/dialog/oauth?client_id=" + appId + "&scope="
                    + String.join(",", scope) + "&email=" + URLEncoder.encode(String.valueOf(account), "UTF-8")).openConnection();
            JsonObject answer;
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Intent result = null;
            if (answer.has("access_token")) {
                AccessToken token = new AccessToken(str(answer, "access_token"), appId, str(answer, "user_id"), scope, null,
                        AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 1000 * answer.get("expires_in").getAsLong()),
                        new Date(), null);
                Parcelable tokenResult = ReflectionHelpers.callStaticMethod(request.getClass().getClassLoader(),
                        "com.facebook.login.LoginClient$Result", "createTokenResult",
                        ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
                result = new Intent().putExtra("com.facebook.LoginFragment:Result", tokenResult);
            }
            int code = result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            activity.setResult(code, result);
            activity.finish();
            Intent data = result;
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(caller).receiveResult(activity.getIntent(), code, data));
            return null;
        }
    }

    /**
     * The connection of each Graph request: to the stand-in instead of https://graph.facebook.com,
     * and, as Android's HTTP stack makes it, one a GET can be sent on (the SDK asks for chunked
     * streaming, which the JDK's connection, unlike Android's, also applies to a GET and then fails).
     */
    @Implements(GraphRequest.class)
    public static class GraphConnection {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            return (HttpURLConnection) new URL(url.toString().replaceFirst("^https://graph(-video)?\\.[^/]+", base())).openConnection();
        }
    }
}
