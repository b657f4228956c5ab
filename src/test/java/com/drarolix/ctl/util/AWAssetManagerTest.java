/*
 * Exercises AWAssetManager's image calls and AWTools.openAsset against test assets, after
 * GameTestBase.start has launched the game. A 4x3 tile.png is read from the assets, from raw
 * bytes, and from a copy in the app's files folder. words.json must read back exactly, and missing
 * names must give null.
 */
package com.drarolix.ctl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.drarolix.ctl.GameTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AWAssetManagerTest extends GameTestBase
{
   @Test
   public void imagesOpenFromAssetsDataAndFiles() throws Exception
   {
      start();
      AWAssetManager images = AWAssetManager.getAssetManager();
      Bitmap tile = images.openImage("/tile.png");
      assertEquals(4, images.getWidth(tile));
      assertEquals(3, images.getHeight(tile));
      // The array has 12 slots, that is 4 wide times 3 high. Pixel (3, 2) is the last one, at
      // index 2*4+3 = 11, so getPixels is expected to fill the array row by row.
      int[] pixels = new int[12];
      images.getPixels(tile, pixels);
      assertEquals(tile.getPixel(3, 2), pixels[11]);
      images.closeImage(tile);
      // After closeImage the bitmap is recycled, so tile must not be used again.
      assertTrue(tile.isRecycled());
      // A missing asset gives null, not an exception.
      assertNull(images.openImage("missing.png"));

      byte[] png = AWTools.openAsset("/tile.png").readAllBytes();
      assertEquals(4, images.getWidth(images.createBitmapFromData(png, 0, png.length)));
      // The file is written under getFilesDir, so openBitmapFromFile reads a real file path rather
      // than an asset.
      File file = new File(game.getFilesDir(), "copy.png");
      Files.write(file.toPath(), png);
      assertEquals(3, images.getHeight(images.openBitmapFromFile(file.getPath())));
   }

   @Test
   public void assetsOpenWithOrWithoutALeadingSlash() throws Exception
   {
      start();
      assertEquals("{\"words\":[\"CAT\",\"DOG\"]}\n", new String(AWTools.openAsset("/words.json").readAllBytes()));
      assertNotNull(AWTools.openAsset("words.json"));
      assertNull(AWTools.openAsset("nothing.json"));
   }

   @Test
   public void anAssetThatIsNoEtc1TextureGivesNull()
   {
      start();
      // tile.png is a PNG, not an ETC1 texture, so reading it as one is expected to give null.
      assertNull(AWAssetManager.getAssetManager().openETC1Texture("tile.png"));
   }
}
