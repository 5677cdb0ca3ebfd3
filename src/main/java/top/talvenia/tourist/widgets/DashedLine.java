/*
 * Draws a short vertical dashed gray line at a fixed position inside the view. The constructor
 * scans the XML attributes for layout_width and layout_height and converts their numbers to
 * pixels, turning dp or dip values into pixels through PixConvert. Drawing uses fixed coordinates
 * and does not depend on those parsed sizes.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import top.talvenia.tourist.utils.PixConvert;

public class DashedLine extends View {
	private float layout_width_xml;
	private float layout_height_xml;

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute set is walked by name because the raw layout_width and layout_height
		// strings are not otherwise read here.
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("layout_height".equals(attrs.getAttributeName(i))) {
					layout_height_xml = getNumberPx(context, attrs.getAttributeValue(i));
				}
				if ("layout_width".equals(attrs.getAttributeName(i))) {
					layout_width_xml = getNumberPx(context, attrs.getAttributeValue(i));
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE); //设置非填充
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		
		//添加路径
		path.moveTo(30, 0);
		path.lineTo(30, 60);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);         //虚线
        paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Returns -2 for a null string. Otherwise it returns the parsed number, converted to pixels
	 * when the string ends in dp or dip. Example: "12dp" gives 12 and then its pixel value, while
	 * "40px" stays 40.
	 */
	private float getNumberPx(Context context, String str) {
		float temp = -2;
		if (str != null) {
			temp = getNumber(str);
			if (str.endsWith("dp") || str.endsWith("dip")) {
				temp = PixConvert.dp2Px(context, temp);
			}
		}
		return temp;
	}
	
	/**
	 * Takes the first run of digits and dots, with an optional minus sign. Example: "-3.5dip"
	 * gives -3.5. A value with no digits, such as "match_parent", or one that fails to parse,
	 * returns -2.
	 */
	private float getNumber(String str) {
		float f = -2;
		if (str != null) {
			try {
				Pattern p = Pattern.compile("[\\-]?[0-9.]+");
				Matcher m = p.matcher(str);
				if (m.find()) {
					f = Float.valueOf(m.group());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return f;
	}
}
