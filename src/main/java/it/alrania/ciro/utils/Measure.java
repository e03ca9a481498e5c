/*
 * Small helpers that convert dip to pixels and join two strings.
 */
package it.alrania.ciro.utils;

import android.content.Context;

public class Measure {

	static public int dip2pixel(Context c,int dip){
		float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values; for example, 3 dip at density 1.5
		// gives 4.5 + 0.5, so 5 pixels.
		int pixel = (int) ( ( dip*scale + 0.5f ) );
		return pixel;		
	}

	public static String truncate(String n, String c, int l) {
		int ln = n.length();
		int lc = c.length();
		String res=n;
		// The space is not counted in the limit: n "ab", c "cd" and l 4 give "ab cd", which is
		// five characters.
		if (ln + lc<=l)
			res = n+" "+c;
		return res;
	}
}
