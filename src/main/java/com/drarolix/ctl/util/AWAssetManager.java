package com.drarolix.ctl.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.ETC1Util.ETC1Texture;

import java.io.InputStream;

import proguard.annotation.Keep;

@Keep
public class AWAssetManager
{
	
	static AWAssetManager instance = new AWAssetManager ();

	@Keep
	static AWAssetManager getAssetManager()
	{
		return instance;
	}

	private static AssetManager assets = AWTools.getActivity().getAssets();
	
    private static final ColorMatrix blackMatrix = new ColorMatrix(new float[] {  
        0,0,0,0,0,  
        0,0,0,0,0,  
        0,0,0,0,0,  
        1,0,0,0,0}); 
    
    private static final ColorMatrixColorFilter blackFilter = new ColorMatrixColorFilter(blackMatrix);
	
	@Keep
	public Bitmap openImage (String name)
	{
		Bitmap result = null;
		
		if (name.charAt(0) == '/') 
			name = name.substring(1);
				
		if (assets == null) {	
			assets = AWTools.getActivity().getAssets();
		}
		try (InputStream ins = assets.open(name)) {
			result = BitmapFactory.decodeStream(ins);
		}
		catch (Exception e) {
	        AWTools.trace (9, "open image " + name + " failed!");	
			result = null;
		}
				
		return result;
	}
	
	@Keep
	public Bitmap createBitmapFromData (byte[] data, int start, int length)
	{
		Bitmap result = null;
						
		if (assets == null) {	
			assets = AWTools.getActivity().getAssets();
		}
		
        AWTools.trace (1, "create bitmap from data - length=" + length + " actuallength=" + data.length);
        for (int i=0;i<1000&&i<length;i++)
        	AWTools.trace(1, "..." + data[i]);
		
		try {
			result = BitmapFactory.decodeByteArray(data, start, length);
		}
		catch (Exception e) {
	        AWTools.trace (9, "create bitmap from data failed!");
			result = null;
		}
				
		return result;
	}
	
	
	
	@Keep
	public Bitmap openBitmapFromFile (String path)
	{
		Bitmap result = null;
		
		AWTools.trace (8, "open image " + path);	
		try {
		    result = BitmapFactory.decodeFile(path);
	    }
	    catch (Exception e) {
	    	AWTools.trace (9, "open image " + path + " failed!" );
	    	result = null;
	    }
		
		return result;
	}
	
	@Keep
	public int getWidth (Bitmap image)
	{
		return image.getWidth();
	}
	
	@Keep
	public int getHeight (Bitmap image)
	{
		return image.getHeight();
	}
	
	@Keep
	public void getPixels (Bitmap image, int[] pixels)
	{
		
		int w = image.getWidth();
		image.getPixels(pixels, 0, w, 0, 0, w, image.getHeight());
	}
	
	// close image
	
	@Keep
	public void closeImage (Bitmap image)
	{
		image.recycle();
	}
	
	public ETC1Texture openETC1Texture(String name) {
		
		ETC1Texture result = null;
		
		AWTools.trace (1, "open etc1 image " + name);	
		try (InputStream ins = AWTools.openAsset(name)) {
		    result = ETC1Util.createTexture(ins);
	    }
	    catch (Exception e) {
	    	AWTools.trace (9, "open etc1 image " + name + " failed!" );
	    	result = null;
	    }
		
		return result;
	
	}
	
	public int getWidth(ETC1Texture texture) {
		return texture.getWidth();
	}
	
	public int getHeight(ETC1Texture texture) {
		return texture.getHeight();
	}
	
	public int getETC1TextureSize(ETC1Texture texture) {
		return ETC1.getEncodedDataSize(texture.getWidth(), texture.getHeight());
	}
	
	public void getETC1Data(ETC1Texture texture, byte[] dest) {
		AWTools.trace(1, "getETC1Data");
		texture.getData().get(dest);
	}
	
	
}
