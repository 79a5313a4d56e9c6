/*
 * Shows a popup spanning the screen width, with an arrow pointing at a highlighted range, and
 * places it above or below the range depending on preference and free space. The constructor fixes
 * the two range points, the screen size and the width. showNotes then builds the NotesMarkPopup
 * menu, measures it, picks the direction, positions the arrow and content, and shows the window.
 * The context must be an Activity, because it is cast to one to reach the display and the content
 * view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * <p/>
 * 批注显示 Popup，根据划线所在屏幕位置自动选择显示在上方或下方（带箭头指向）。
 */
public class NotePopup extends PopupWindow {
	
	/**
	 * Passed into the menu built in showNotes, so setOnSelectedListener must be called before
	 * showNotes to take effect.
	 */
	private NotePopupCallback listener;
	private int anchorIndex;
	
	private Context mContext;
	private View rootView;// 顶层布局

	private PointF topPoint;
	private PointF bottomPoint;
	
	private int[] anchorLoc = new int[2];// 箭头指向的坐标
	private int mode = 2;// 弹出在上方为1，下方为2
	private int defaultMode = 2;// 优先的弹出方向
	private int margin=10;
	private final int modeTop =1;
	private final int modeBottom =2;
	private int viewHeight;//标签内容高度
	private int screenHeight;
	private int screenWidth;
	
	private LinearLayout tipContent;
	private ImageView arrowView;
	private View anchorView;


	/**
	 * @param preferUp 优先显示在划线上方
	 */
	public NotePopup(Context context, PointF topPoint, PointF bottomPoint, boolean preferUp) {
		super(context);

		if (preferUp) defaultMode = modeTop;

		// Missing points fall back to the screen corners, so the range then covers the whole
		// screen.
		if (topPoint==null) topPoint = new PointF(0,0);
		if (bottomPoint==null) bottomPoint = new PointF(AppPaths.getInstance(context).getScreenWidth(),AppPaths.getInstance(context).getScreenHeight());

		// Ensures topPoint is the point with the smaller y, whatever order the caller passed them
		// in.
		if (topPoint.y<=bottomPoint.y){
			this.topPoint = topPoint;
			this.bottomPoint = bottomPoint;
		}else{
			this.topPoint = bottomPoint;
			this.bottomPoint = topPoint;
		}
		
		this.mContext= context;
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();

		// The side margin is 2% of the screen width; for example, 1080 px gives 21 px, and the
		// popup is then 1080 - 42 = 1038 px wide.
		this.margin =screenWidth/50;
		
		anchorView = ((Activity) mContext).findViewById(android.R.id.content);//内容布局
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// LayoutInflater用来找res/layout/的xml布局文件
		rootView = inflater.inflate(R.layout.notes_popup, null);
		setContentView(rootView);

		setWidth(screenWidth -margin *2);// 设置宽高度
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popupWindowAnimation);
	}
	
	public void showNotes(final List<BookNote> notes, final int index) {
		this.anchorIndex = index;
		final NotesMarkPopup menu= new NotesMarkPopup(mContext,this,listener,notes,index);
		menu.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
	    arrowView = (ImageView)rootView.findViewById(R.id.popuptip_arrows_bottom);
		arrowView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		tipContent= (LinearLayout)rootView.findViewById(R.id.popuptip_content);
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) tipContent.getLayoutParams();
		tipContent.addView(menu);
		
		// The horizontal gap left on each side when the menu is centered, used below to choose the
		// alignment.
		int marginStart=(screenWidth-menu.getMeasuredWidth())/2;
		
		// Total height needed: the menu, plus the arrow, plus 8dp of spacing.
		viewHeight=menu.getMeasuredHeight()+arrowView.getMeasuredHeight()+ PriceFormatUtil.dpToPx(mContext,8);
		//判断弹出上下方
		int topH=(int) topPoint.y;
		int bottomH=(int) bottomPoint.y;
		int bottomH2= screenHeight -bottomH;//划线以下高度
		// The preferred side wins if it fits; otherwise top is used if there is more room above
		// and it fits there; otherwise bottom. Example: screen 1920, top y 300, bottom y 1700,
		// height 400, preferring bottom: the 220 below is too small, and the 300 above is larger
		// but also too small, so bottom is chosen.
		if (this.defaultMode== modeTop && viewHeight <= topH){
			mode = modeTop;
		}else if (this.defaultMode== modeBottom && viewHeight <= bottomH2){
			mode = modeBottom;
		}else if (topH > bottomH2 && viewHeight <= topH){
			mode = modeTop;
		}else{
			mode = modeBottom;
		}		
		
		switch (mode){
		// Above the range, the arrow sits under the content and points down at the top point.
		// Below the range, the top arrow is used and the content is pushed down 9.5dp to make room
		// for it.
		case modeTop:
			this.anchorLoc[0] = (int) topPoint.x;
			this.anchorLoc[1] = (int) topPoint.y;
			rootView.findViewById(R.id.popuptip_arrows_top).setVisibility(View.GONE);
			arrowView = (ImageView)rootView.findViewById(R.id.popuptip_arrows_bottom);
			break;
		case modeBottom:
			this.anchorLoc[0] = (int) bottomPoint.x;
			this.anchorLoc[1] = (int) bottomPoint.y;
			rootView.findViewById(R.id.popuptip_arrows_bottom).setVisibility(View.GONE);
			arrowView = (ImageView)rootView.findViewById(R.id.popuptip_arrows_top);
			params.topMargin= PriceFormatUtil.dpToPx(mContext,9.5f);
			break;
		}
		
		//限定命令菜单在页面内
		if (viewHeight>topH&&viewHeight>bottomH2){
			mode=modeBottom;
			anchorLoc[0]=screenWidth /2;
			anchorLoc[1]=screenHeight /2;
		}
		
		// An anchor near the right edge aligns the content to the right, one in the middle centers
		// it, and one near the left keeps the layout's default alignment.
		if (anchorLoc[0]>=screenWidth-marginStart){
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}else if (anchorLoc[0]>marginStart&&anchorLoc[0]<screenWidth-marginStart){
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		tipContent.setLayoutParams(params);
		

		// 箭头在命令菜单中的位置
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
		 
		// The offset is relative to the popup, which starts at margin, and is reduced by 7dp (half
		// of 14dp) to center the arrow on the anchor x.
		param.leftMargin = anchorLoc[0]-margin- PriceFormatUtil.dpToPx(mContext,14)/2;
		
		arrowView.setLayoutParams(param);
		
		
		switch (mode){
		case modeTop:		
			// With BOTTOM gravity, y is measured from the screen bottom, so screenHeight - anchorY
			// puts the popup's bottom edge at the anchor; in the downward case, y is the anchor's
			// position directly.
			showAtLocation(anchorView, Gravity.BOTTOM|Gravity.LEFT, margin, screenHeight- anchorLoc[1]);
			break;
		case modeBottom:
			showAtLocation(anchorView, Gravity.NO_GRAVITY, margin, anchorLoc[1]);
			break;
		}
	}
	


	public void setOnSelectedListener(NotePopupCallback listener) {
		this.listener = listener;
	}

	public interface NotePopupCallback {
		void onSelected(int action);
	}

	/** 弹出方向：上方为1，下方为2 */
	public int getMode() {
		return mode;
	}

	public int getAnchorIndex() {
		return anchorIndex;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

 
}
