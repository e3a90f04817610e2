/*
 * Pen with no extra paint effect. It uses the constructor's width, color and style and draws
 * through the inherited Curve until setRenderer changes that.
 */
package com.main.video.pen;

import android.graphics.Paint;

import com.main.video.drawing.Brush;

public class PlainPen extends Pen implements Brush{

	public PlainPen(int width, int color, Paint.Style style){
		super(width, color, style);
	}
	
	@Override
	public String toString() {
		 return "\tplainPen: \tshap: "+renderer+"\thasDraw: "+isDrawn()+"\tsize: "+width+"\tstyle:"+ style;
	}
}
