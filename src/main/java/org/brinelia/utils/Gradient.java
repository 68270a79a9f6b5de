/*
 * Builds a bitmap holding a linear blend from colorA to colorB, top to bottom or left to right.
 * gradientBox computes one color per row or column through midColor, then repeats it across the
 * other axis.
 */
package org.brinelia.utils;

import android.graphics.Bitmap;

public class Gradient {
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	
	public static Bitmap gradientBox(int colorA, int colorB, int width, int height, int orientation){
		int max = orientation==VERTICAL?height:width;
		int[] level = new int[max];
		for(int i=0;i<max;i++){
			// prop falls from max on the first line to 0 on the last, giving exactly colorA then
			// exactly colorB; max must be at least 2 for the division by max-1.
			int prop = (max-1-i)*max/(max-1);
			int color = midColor(colorA, colorB, prop, max);
			level[i]=color;
		}
		int[] imageArray = new int[width*height];
		if(orientation==VERTICAL){
			for(int i=0;i<height;i++){
				for(int j=0;j<width;j++){
					imageArray[i*width+j]=level[i];
				}
			}
		} else {
			for(int i=0;i<height;i++){
				for(int j=0;j<width;j++){
					imageArray[i*width+j]=level[j];
				}
			}
		}
		return Bitmap.createBitmap(imageArray, width, height, Bitmap.Config.ARGB_8888);
	}
	
	static int midColor(int colorA, int colorB, int prop, int max){
		int a =((((colorA>>24)&0xff)*prop + ((colorB>>24)&0xff)*(max-prop)) / max);
		int r =(((((colorA>>16)&0xff)*prop + ((colorB>>16)&0xff)*(max-prop)) / max));
		int g =((((colorA>>8)&0xff)*prop + ((colorB>>8)&0xff)*(max-prop)) / max);
		int b =(((colorA>>0)&0xff)*prop + ((colorB>>0)&0xff)*(max-prop)) / max;
		return (a<<24)|(r<<16)|(g<<8)|(b);
	}
}
