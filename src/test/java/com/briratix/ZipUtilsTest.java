/*
 * Runs ZipUtils.uncompress on zips built in a temporary folder and waits for the callback. It
 * checks that files and nested folders are written, that existing files are replaced, that
 * progress never drops and ends at 100, and that a file that is not a zip ends in onFail.
 */
package com.briratix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Unpacks and returns null on success, else the failure message. */
  private String unpack(File zip, File target) throws Exception {
    CompletableFuture<String> result = new CompletableFuture<>();
    // Starts at -1 so that the first report, 0, passes; an array lets the callback update it.
    int[] progress = {-1};
    ZipUtils.uncompress(zip, target.getPath() + "/", null, new ZipUtils.ZipCallback() {
      public void onProgress(int percent) {
        // A failed assertion here ends the worker thread without completing the future, so get
        // times out and the test fails.
        assertTrue(percent >= progress[0] && percent <= 100);
        progress[0] = percent;
      }
      public void onSuccess() {
        result.complete(progress[0] == 100 ? null : "progress ended at " + progress[0]);
      }
      public void onFail(String message) {
        result.complete(message);
      }
    });
    return result.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void zipIsUnpackedWithItsFolders() throws Exception {
    File zip = folder.newFile("game.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // The zip has no entry for resource/img/, so the unpacker must create that folder itself.
      out.putNextEntry(new ZipEntry("resource/"));
      out.putNextEntry(new ZipEntry("resource/img/ball.txt"));
      out.write("8".getBytes());
      out.putNextEntry(new ZipEntry("index.html"));
      out.write("new".getBytes());
    }
    File target = folder.newFolder("game");
    Files.write(new File(target, "index.html").toPath(), "old page".getBytes());
    assertNull(unpack(zip, target));
    assertEquals("8", new String(Files.readAllBytes(new File(target, "resource/img/ball.txt").toPath())));
    assertEquals("new", new String(Files.readAllBytes(new File(target, "index.html").toPath())));
  }

  @Test
  public void fileThatIsNotAZipFails() throws Exception {
    File notZip = folder.newFile("game.zip");
    // ZipFile can't open this content, so the error message comes back through onFail.
    Files.write(notZip.toPath(), "<html>404</html>".getBytes());
    assertNotNull(unpack(notZip, folder.newFolder("game")));
  }
}
