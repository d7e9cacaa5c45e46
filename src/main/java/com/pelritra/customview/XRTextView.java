/*
 * TextView that draws its own text one character at a time, wrapping by measured width and
 * stopping after four lines. The first three lines wrap freely; on the fourth, after ten
 * characters, it draws "..." in the text color and "[详情]" in green, then stops. Each line is
 * textSize times LineSpacing tall, and after drawing the view sets its own height to fit the lines
 * used. Style values come from the first constructor's arguments or from integer attributes in the
 * view's own namespace.
 */
package com.pelritra.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class XRTextView extends TextView {
	 private final String namespace = "rong.android.TextView"; 
	    private String text; 
	    private float textSize; 
	    private int textColor; 
	    private float paddingLeft; 
	    private float paddingRight; 
	    private float marginLeft; 
	    private float marginRight; 
	    private Paint paint1 = new Paint(); 
	    private float textShowWidth; 
	    private float Spacing = 0;// 字间距默认为0 
	    private float LineSpacing = 1.5f;// 行间距默认为1.5 

	    public XRTextView(Context context, float textSize,int textColor,float paddingLeft,float paddingRight,float marginLeft,float marginRight) {
			super(context);
			  this.textSize=textSize;
			  this.textColor=textColor;
			  this.paddingLeft=paddingLeft;
			  this.paddingRight=paddingRight;
			  this.marginLeft=marginLeft;
			  this.marginRight=marginRight;
			  paint1.setTextSize(textSize);  
			  paint1.setColor(textColor);
			  paint1.setAntiAlias(true); // 抗锯齿  
	          Log.i("xrcons11", "padingleft"+paddingLeft+"padingrignt:"+paddingRight+"marginleft:"+marginLeft+"maginright:"+marginRight);
			 
		}
	    public XRTextView(Context context, AttributeSet attrs) { 
	        super(context, attrs); 
	        text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"); 
	        // When an attribute is absent the defaults apply: 32 for text size, grey for the color
	        // and 0 for each padding and margin.
	        textSize = attrs.getAttributeIntValue(namespace, "textSize", 32); 
	        textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.parseColor("#999999")); 
	        paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0); 
	        paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0); 
	        marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0); 
	        marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0); 
	        paint1.setTextSize(textSize);  
	        paint1.setColor(textColor);
	        paint1.setAntiAlias(true); // 抗锯齿  
	        Log.i("xrcons222", "padingleft"+paddingLeft+"padingrignt:"+paddingRight+"marginleft:"+marginLeft+"maginright:"+marginRight);
	    } 

	    @Override  
	    protected void onDraw(Canvas canvas) { 
	        View parent = (View) getParent(); 
	        // The line width is the parent's measured width minus 28 pixels, so the parent must be
	        // measured before this draws.
	        textShowWidth = parent.getMeasuredWidth()-28; 
	        int lineCount = 0; // 行数  
	       text = getText().toString();
	        // Counts characters drawn on the fourth line; at 10 the ellipsis is drawn.
	        int lastchars=0;
	        if (text != null) { 
	            char[] m = text.toCharArray();  
	            float i = 0; 
	            int charCount = m.length; 
	            paint1.setColor(textColor);
	            for (int k = 0; k < charCount; k++) { 
	                float b = paint1.measureText(m, k, 1); //测试第k个文字的宽度 
	                // A newline moves to the next line without drawing and counts toward the
	                // four-line limit just like a wrap.
	                if (m[k] == '\n') { 
	                	 
	                    lineCount++; 
	                    i = 0; 
	                }else { 
	                	if (lineCount<3) {
	                		 // Wraps when the width left is smaller than this character: with
	                		 // width 300, 290 used and a character 12 wide, it starts the next
	                		 // line at paddingLeft.
	                		 if (textShowWidth - i < b) { 
	                			 lineCount++; 
	                			 i = 0; 
	                			
	                		 }  
	                		 // The y value is the current line's baseline; with textSize 32 and
	                		 // spacing 1.5 the first three baselines are 48, 96 and 144.
	                		 canvas.drawText(m, k, 1, paddingLeft + i, 
	                				 (lineCount + 1) * textSize * LineSpacing, paint1); 
	                		 i = i +  b;  
						}else if (lineCount==3) {
							// 第4行写满10个字后以"...[详情]"结尾
							if (lastchars>=10) {
								
								 char[] sbc= {'.','.','.','[','详','情',']'};
								  
								  for(int n = 0; n < 3; n++) {
									  
									  b = paint1.measureText(sbc, n, 1);
									  canvas.drawText(sbc, n, 1, paddingLeft + i, 
		                				 (lineCount + 1) * textSize * LineSpacing, paint1); 
									  i = i +  b;  
								  }
								  // This color stays on paint1 until the next onDraw sets it back
								  // to textColor.
								  paint1.setColor(Color.parseColor("#0fae4f"));
								  for(int n = 3; n < 7; n++) {
									  b = paint1.measureText(sbc, n, 1);
									  canvas.drawText(sbc, n, 1, paddingLeft + i, 
		                				 (lineCount + 1) * textSize * LineSpacing, paint1); 
									  i = i +  b;  
								  }
								// Leaves the character loop, so lineCount stays 3 and the height
								// below covers four lines.
								break;
							}else {
		                		 // Before the ellipsis, fourth-line characters wrap the same way;
		                		 // a wrap here moves lineCount to 4, after which neither branch
		                		 // draws.
		                		 if (textShowWidth - i < b) { 
		                			 lineCount++; 
		                			 i = 0; 
		                			
		                		 }  
		                		 canvas.drawText(m, k, 1, paddingLeft + i, 
		                				 (lineCount + 1) * textSize * LineSpacing, paint1); 
		                		 i = i +  b; 
		                		 lastchars++;
							}
							 
						}
					}
	            } 
	            // Height is lines used times line height plus 10, with textSize cut to an int: 4
	            // lines at size 32 and spacing 1.5 give 4*32*1.5+10 = 202 pixels.
	            setHeight((int)((lineCount+1) * (int) textSize * LineSpacing + 10)); 


	    }

	}

	public float getSpacing() { 
	    return Spacing; 
	} 
	
	public void setSpacing(float spacing) { 
	    Spacing = spacing; 
	} 
	
	public float getMYLineSpacing() { 
	    return LineSpacing; 
	} 
	
	/**
	 * Takes effect on the next onDraw, which uses it for the baselines and for the height.
	 */
	public void setMYLineSpacing(float lineSpacing) { 
	    LineSpacing = lineSpacing; 
	} 
	
	public float getMYTextSize() { 
	    return textSize; 
	} 
	
	/**
	 * Updates both the field used for line height and the paint used for measuring and drawing, so
	 * the two stay in step.
	 */
	public void setMYTextSize(float textSize) { 
	    this.textSize = textSize; 
	    paint1.setTextSize(textSize); 
	} 

	
}
