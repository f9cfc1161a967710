/*
 * Encodes a bitmap as Base64 text of its JPEG bytes. A null bitmap, or an IOException, gives null.
 */
package com.norlevel.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapToBaseUtils {
	
	public static String bitmapToBase64(Bitmap bitmap) {  
		String result = null;  
		ByteArrayOutputStream baos = null;  
		try {  
			if (bitmap != null) {  
				baos = new ByteArrayOutputStream();  
				// Quality 100 is the JPEG maximum, and JPEG drops any transparency.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		        
				baos.flush();  
				baos.close();  

				// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
				// here.
				result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);  
			}  
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {  
			try {  
				if (baos != null) {  
					baos.flush();  
					baos.close();  
				}  
			} catch (IOException e) {  
				e.printStackTrace();  
			}  
		}  
		return result;  
	}
}
