/*
 * Maps the screen size class in the current configuration to the name small, normal, large or
 * xlarge, and any other value to undefined.
 */
package bd.com.cslsoft.projectsafety.utility;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceScreenSizeManager 
{
	
	public static String getSizeName(Context context)
	{
	    String sizeName = "undefined";
	    // The mask keeps only the size bits of screenLayout and drops the other layout flags it
	    // carries.
	    int screenSize = context.getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK;

	    switch(screenSize)
	    {
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	        	sizeName = "small";
	            break;

	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	        	sizeName = "normal";
	            break;

	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        	sizeName = "large";
	            break;

	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	sizeName = "xlarge";
	            break;    
	        default:
	            sizeName = "undefined";
	    }
	    return sizeName;
	}
}
