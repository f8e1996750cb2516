/*
 * Checks Md5Utils against known MD5 digests of a string, of a file's contents and of an empty
 * file. It also checks that empty text and a missing file give an empty string, rather than a
 * digest or an exception.
 */
package com.briratix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void md5OfTextAndFile() throws Exception {
    assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5Str("a"));
    File file = folder.newFile();
    Files.write(file.toPath(), "The quick brown fox jumps over the lazy dog".getBytes());
    assertEquals("9e107d9d372bb6826bd81d3542a419d6", Md5Utils.md5File(file));
    // An empty file still yields a digest, unlike the empty string.
    assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5File(folder.newFile()));
  }

  @Test
  public void emptyTextAndMissingFileGiveEmpty() {
    assertEquals("", Md5Utils.md5Str(""));
    assertEquals("", Md5Utils.md5File(new File(folder.getRoot(), "missing")));
  }
}
