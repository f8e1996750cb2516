/*
 * Serves a small JSON text from a local MockWebServer and checks that TxtDownLoadUtil hands the
 * listener the body unchanged, line endings included.
 */
package com.briratix;

import static org.junit.Assert.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;

public class TxtDownLoadUtilTest {
  @Test
  public void downloadKeepsTheLines() throws Exception {
    MockWebServer server = new MockWebServer();
    server.enqueue(new MockResponse().setBody("{\"updates\": [\r\n]}\n"));
    server.start();
    // The future carries the result from the listener's thread; a failure completes it with null,
    // so the assertion fails at once instead of waiting for the timeout.
    CompletableFuture<String> text = new CompletableFuture<>();
    TxtDownLoadUtil.get().download(server.url("/game_update.json").toString(), new TxtDownLoadUtil.OnTxtDownloadListener() {
      public void onDownloadSuccess(String txt) {
        text.complete(txt);
      }
      public void onDownloading(float f) {
      }
      public void onDownloadFailed() {
        text.complete(null);
      }
    });
    assertEquals("{\"updates\": [\r\n]}\n", text.get(10, TimeUnit.SECONDS));
    server.shutdown();
  }
}
