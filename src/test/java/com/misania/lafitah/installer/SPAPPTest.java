/*
 * Checks SPAPP request methods that no screen sends, each against a fresh InstallerApiServer, and
 * also checks TLSSocketFactory's socket factory. setUp points the app at the server and registers
 * a Replies subscriber on the app-wide Otto bus. Each test calls an SPAPP method, then reply(tag)
 * idles the main looper until a body with that tag arrives. restartApp() builds a second
 * Application object over the same storage, to show that the url and the push count persist. The
 * TLS tests run a local server whose keytool certificate is not the bundled one and read the
 * outcome from the server's side of the handshake.
 */
package com.misania.lafitah.installer;

import static com.misania.lafitah.installer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.gson.JsonObject;
import com.misania.lafitah.installer.api.ApiClient;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.api.TLSSocketFactory;
import com.misania.lafitah.installer.utils.BusProvider;
import com.misania.lafitah.installer.utils.Utils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import apiserver.InstallerApiServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * SPAPP's calls that no screen makes, sent as the app sends them to the stand-in server, each
 * awaited as its bus event.
 */
@RunWith(RobolectricTestRunner.class)
public class SPAPPTest {

    /**
     * A new server is started for each test, so stored users, tokens and uploads from one test
     * never reach another.
     */
    private InstallerApiServer mServer;
    private final Replies mReplies = new Replies();

    /**
     * Keeps the last reply of each tag, as a screen's subscriber would receive it.
     */
    public static class Replies {
        /**
         * Keyed by tag, so a second reply with the same tag that arrives before it is read
         * replaces the first.
         */
        final Map<String, JsonObject> byTag = new HashMap<>();

        @Subscribe
        public void onReply(ApiSuccessListener<JsonObject> reply) {
            // Only the JSON body is kept, so a test sees the server's "code" field rather than the
            // HTTP status.
            byTag.put(reply.tag, reply.response.body());
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = InstallerApiServer.start();
        TestSupport.pointAppAt(mServer);
        // Registration has to come after pointAppAt, because pointAppAt clears every handler on
        // the bus, and a subscriber registered earlier would be dropped.
        BusProvider.getInstance().register(mReplies);
    }

    @After
    public void tearDown() {
        // The bus is static and outlives the test, so this subscriber must leave it before the
        // next test registers its own.
        BusProvider.getInstance().unregister(mReplies);
        mServer.stop();
    }

    private JsonObject reply(String tag) {
        // waitFor gives up after 200 rounds of idling and a 25 ms sleep, roughly five seconds.
        waitFor(() -> mReplies.byTag.containsKey(tag));
        // Removing the entry makes the next reply() for the same tag wait for a new reply.
        // forgotPassword and sendUserToken are each awaited twice in one test.
        return mReplies.byTag.remove(tag);
    }

    private static Map<String, String> user(String... more) {
        Map<String, String> params = new HashMap<>();
        // Every request is made as user "1", the user whose server-side record the tests read back
        // through mServer.user("1").
        params.put("user_id", "1");
        // The arguments are read as key, value pairs. For example, user("device_token", "token-1")
        // gives {user_id=1, device_token=token-1}. An odd count throws on the last key.
        for (int i = 0; i < more.length; i += 2) params.put(more[i], more[i + 1]);
        return params;
    }

    /**
     * Starts the app again as a new process would: no API client yet, a new Application on the
     * same storage.
     */
    private static SPAPP restartApp() {
        // Clears the cached client, so the restarted app has to build a new one from whatever url
        // it restores.
        ReflectionHelpers.setStaticField(ApiClient.class, "mApiClient", null);
        SPAPP app = new SPAPP();
        // Calls Application.attach with the running app's base context, so the new object reads
        // the same preferences and files as the old one.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate is where the restored state is loaded, and the url and push-count tests read it
        // back from here.
        app.onCreate();
        return app;
    }

    @Test
    public void checkVersionUpdateTellsTheInstalledVersionIsTheLatest() {
        Map<String, String> params = new HashMap<>();
        // Sends the installed version, so the server can answer that no update is needed, with
        // is_update "0".
        params.put("version_info", "android " + Utils.getAppVersion());
        SPAPP.get().checkVersionUpdate(params);
        JsonObject result = reply("checkVersionUpdate");
        assertEquals(200, result.get("code").getAsInt());
        assertEquals("0", result.get("is_update").getAsString());
    }

    @Test
    public void forgotPasswordAnswersForAKnownEmailOnly() {
        SPAPP.get().forgotPassword(TestSupport.EMAIL);
        JsonObject result = reply("forgotPassword");
        assertEquals(200, result.get("code").getAsInt());
        assertTrue(result.get("text").getAsString().contains(TestSupport.EMAIL));

        SPAPP.get().forgotPassword("nobody@example.com");
        // An unknown email still arrives as a reply under the same tag; the failure shows only as
        // 404 in the body's code.
        assertEquals(404, reply("forgotPassword").get("code").getAsInt());
    }

    @Test
    public void sendUserTokenStoresTheDeviceToken() {
        SPAPP.get().sendUserToken(user("device_token", "token-1"));
        assertEquals(200, reply("sendUserToken").get("code").getAsInt());
        // Reads the server's stored user record, which proves that the token was saved and not
        // only that a 200 came back.
        assertEquals("token-1", mServer.user("1").get("device_token").getAsString());
    }

    @Test
    public void getNotificationCountCountsTheUnreadOnes() {
        SPAPP.get().getNotificationCount(user());
        // Three is the unread count the server holds for user 1 when it starts.
        assertEquals(3, reply("notification_count").get("notification_count").getAsInt());
    }

    @Test
    public void uploadImageStoresTheFileAsInstallImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "install.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 JPEG, so the upload carries image bytes that can be compared
            // exactly.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Map<String, RequestBody> params = new HashMap<>();
        params.put("action", RequestBody.create(MediaType.parse("text/plain"), "uploadimage"));
        SPAPP.get().uploadImage(params, file.getAbsolutePath());

        JsonObject result = reply("uploadImage");
        assertEquals(200, result.get("code").getAsInt());
        // The server names the stored file in install_image. Bytes equal to the local file's show
        // that the app sent the file unchanged.
        assertArrayEquals(Files.readAllBytes(file.toPath()), mServer.uploads().get(result.get("install_image").getAsString()));
    }

    @Test
    public void setUrlSendsTheNextRequestThereAndARestartKeepsIt() throws Exception {
        InstallerApiServer other = InstallerApiServer.start();
        try {
            // The second server has its own port, so which server receives a request shows which
            // url the app used.
            SPAPP.get().setUrl(other.url());
            SPAPP.get().sendUserToken(user("device_token", "token-2"));
            reply("sendUserToken");
            assertEquals("token-2", other.user("1").get("device_token").getAsString());
            // The first server's user record has no token, so the request went only to the new
            // url.
            assertTrue(!mServer.user("1").has("device_token"));

            SPAPP restarted = restartApp();
            // The restarted app must report the url set before the restart.
            assertEquals(other.url(), restarted.getUrl());
            // The first request after the restart must still land on the second server.
            SPAPP.get().sendUserToken(user("device_token", "token-3"));
            reply("sendUserToken");
            assertEquals("token-3", other.user("1").get("device_token").getAsString());
        } finally {
            other.stop();
        }
    }

    @Test
    public void updatePushCountIsRestoredWhenTheAppStarts() {
        SPAPP.get().updatePushCount(4);
        assertEquals(4, SPAPP.get().getPushCount());
        // A new Application object must read 4 back from storage.
        assertEquals(4, restartApp().getPushCount());
    }

    @Test
    public void tlsSocketFactoryBuildsFromTheBundledCertificate() throws Exception {
        // Only checks that the factory can be built from the bundled certificate.
        assertNotNull(TLSSocketFactory.getSSLSocketFactory());
    }

    @Test
    public void tlsSocketFactoryRefusesAServerWhoseCertificateIsNotTheBundledOne() throws Exception {
        try (SSLServerSocket server = serverOfItsOwnCertificate()) {
            // The accepting thread starts before the client connects, so the connection is not
            // left waiting.
            Future<Boolean> handshake = acceptOne(server);
            try (SSLSocket socket = (SSLSocket) TLSSocketFactory.getSSLSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
                // A ten-second read timeout keeps a stalled handshake from hanging the test.
                socket.setSoTimeout(10000);
                socket.startHandshake();
                // Reached only if the client accepted the server's certificate.
                fail("the handshake went through");
            } catch (SSLException expected) {
            }
            // The server side must also see the handshake fail. False means accept or the
            // handshake threw.
            assertFalse(handshake.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void oldAndroidWithoutTheBundledCertificateKeepsThePlatformsChecks() throws Exception {
        // Android 7 builds its client on the bundled certificate, whose key store type (BKS) is
        // missing here: the client falls back.
        int sdk = Build.VERSION.SDK_INT;
        // The provider object is kept so it can be put back in the finally block.
        Provider bks = Security.getProvider("BC");
        Security.removeProvider("BC");
        // SDK_INT is set to N, Android 7, so the app takes the branch that loads the bundled
        // certificate.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try (SSLServerSocket server = serverOfItsOwnCertificate()) {
            Future<Boolean> handshake = acceptOne(server);
            // The restarted app builds a new client for this https url, and forgotPassword then
            // makes it connect.
            restartApp().setUrl("https://127.0.0.1:" + server.getLocalPort() + "/");
            SPAPP.get().forgotPassword(TestSupport.EMAIL);
            // False shows that the platform's default checks refused the server's self-made
            // certificate.
            assertFalse(handshake.get(10, TimeUnit.SECONDS));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Security.addProvider(bks);
            // Drops the client built under the faked SDK level without BC, so a later test builds
            // one under normal conditions.
            ReflectionHelpers.setStaticField(ApiClient.class, "mApiClient", null);
        }
    }

    /**
     * A TLS server on 127.0.0.1 with a certificate that keytool has just made for it.
     */
    private static SSLServerSocket serverOfItsOwnCertificate() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server.p12");
        // keytool -genkeypair refuses an alias that already exists in the store, so a store left
        // by an earlier call is deleted first.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        // Any non-zero exit code from keytool fails the test here, before the store is read.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // A server only needs its own key. Null trust managers and a null random source make the
        // context use the defaults.
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 picks a free port, and backlog 1 allows for the single client. The socket is
        // bound to loopback only.
        return (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Whether the server's side of the next handshake went through, that is, the client trusted it.
     */
    private static Future<Boolean> acceptOne(SSLServerSocket server) {
        // Completes with true if the handshake finishes. An IOException, which includes the
        // SSLException from a client that aborts, gives false.
        FutureTask<Boolean> handshake = new FutureTask<>(() -> {
            try (SSLSocket socket = (SSLSocket) server.accept()) {
                socket.startHandshake();
                return true;
            } catch (IOException refused) {
                return false;
            }
        });
        Thread thread = new Thread(handshake);
        // A daemon thread left blocked in accept() does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return handshake;
    }
}
