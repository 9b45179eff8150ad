/*
 * Builds a vertical, clickable container that holds an image above a caption, both set from the
 * imgbtn styleable attributes when the view is inflated from layout XML. The constructor creates
 * and adds both children. onAttachedToWindow then pins the image to the top centre, and the
 * setters change the text colour or the image afterwards.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.educloud.R;

/**
 * 自定义带文字的ImageButton
 * 上面是图片下面是文字
 */
public class ImageViewButton extends LinearLayout {
	
	private Drawable src=null;
	private String text="";
	private int textColor=0;
	private float textSize=20;
	
	private ImageView img=null;
	private TextView textView=null;
	private LayoutParams params=null;
	private int verticalSpace=10;

	public ImageViewButton(Context context) {
		this(context, null);
	}
	
	/**
	 * Every attribute is read before the children are built. Missing ones fall back to opaque
	 * black text, a 20 px size and 10 px spacing, and the TypedArray is recycled only after all
	 * reads are done.
	 */
	public ImageViewButton(Context context,AttributeSet attrs){
		super(context,attrs);
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.imgbtn);
		src=a.getDrawable(R.styleable.imgbtn_src);
		text=a.getString(R.styleable.imgbtn_text);
		textColor=a.getColor(R.styleable.imgbtn_textColor, 0xff000000);
		textSize=a.getDimension(R.styleable.imgbtn_textSize, 20);
		verticalSpace=(int) a.getDimension(R.styleable.imgbtn_verticalSpace, 10);
		
		textView=new TextView(context);
		textView.setText(text);
		textView.setTextColor(textColor);
		// getDimension already returns pixels, so the size is set in PX units to keep it from
		// being scaled a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Neither child is clickable, so taps land on this container, which is made clickable
		// below.
		textView.setClickable(false);
		textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		// verticalSpace becomes the caption's top padding, which is the gap between image and
		// text.
		textView.setPadding(0, verticalSpace, 0, 0);
		LinearLayout.LayoutParams tlps=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(tlps);
		
		img=new ImageView(context);
		img.setImageDrawable(src);
		LinearLayout.LayoutParams ilps=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(ilps);
		img.setClickable(false);
		
		setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		setClickable(true);
		addView(img);
		addView(textView);
		a.recycle();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		params=(LayoutParams) img.getLayoutParams();
		if(params!=null){
			params.gravity=(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			img.setLayoutParams(params);
		}
	}

	/**
	 * 设置文字颜色
	 * @param colorId
	 */
	public void setTextColor(int colorId){
		this.textColor=colorId;
		textView.setTextColor(colorId);
	}
	
	public void setSrc(int resId){
		img.setImageResource(resId);
	}
	
}
