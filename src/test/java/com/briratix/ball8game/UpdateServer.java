package com.briratix.ball8game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The update server stand-in: serves stubs/server over https on 127.0.0.1:443 (the build maps the
 * code's hosts here), a folder F as F.zip; a test may answer a path with its own response.
 */
public class UpdateServer {
  /**
   * The server starts in the constructor, so the instance is live as soon as it is built.
   */
  public final MockWebServer server = new MockWebServer();
  public final Map<String, MockResponse> answers = new HashMap<>();
  private final File root = new File("stubs/server");

  public UpdateServer() throws Exception {
    // The file named by javax.net.ssl.trustStore is loaded as a PKCS12 store with password
    // changeit and also serves as this server's key store. Clients in the same JVM, which trust
    // that store, therefore accept the certificate the server presents.
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
      keyStore.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, "changeit".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    // false means plain HTTPS rather than a proxy tunnel.
    server.useHttps(ssl.getSocketFactory(), false);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // The path stays percent-encoded, so file names are matched in their encoded form.
        String path = request.getRequestUrl().encodedPath();
        try {
          if (answers.containsKey(path)) {
            return answers.get(path);
          }
          // For example, for /game/v2.zip the file stubs/server/game/v2.zip is served if it
          // exists; otherwise the folder stubs/server/game/v2 is zipped and served.
          File file = new File(root, path);
          File folder = new File(root, path.replaceAll("\\.zip$", ""));
          if (file.isFile()) {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
          } else if (path.endsWith(".zip") && folder.isDirectory()) {
            return new MockResponse().setBody(new Buffer().write(zip(folder)));
          }
        } catch (Exception e) {
          // An exception while reading or zipping gives 500, which tests can tell apart from the
          // 404 for a path that matches nothing.
          return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
      }
    });
    // Port 443 is the default for https, so URLs without a port reach this server.
    server.start(InetAddress.getByName("127.0.0.1"), 443);
  }

  public static byte[] zip(File folder) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      // Only regular files become entries, named relative to the folder, so the archive's root
      // holds the folder's contents and not the folder itself.
      for (File file : Files.walk(folder.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
        out.putNextEntry(new ZipEntry(folder.toPath().relativize(file.toPath()).toString()));
        out.write(Files.readAllBytes(file.toPath()));
      }
    }
    return bytes.toByteArray();
  }

  /** Runs the main looper until the condition holds (background threads post to it), at most 10 s. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // The loop allows 500 rounds with a 20 ms sleep each, about 10 s. The looper is idled before
    // each check, so posted results are seen without waiting a full round.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("timed out");
  }
}
