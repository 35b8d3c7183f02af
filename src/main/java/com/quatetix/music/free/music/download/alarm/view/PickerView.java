/*
 * Draws a vertical wheel of strings centred on selectedIndex and lets the user drag it, with each
 * row shrinking and fading by a quadratic of its distance from the middle. Dragging adds to
 * scrollOffset. Whenever the offset passes half a row, the list itself is rotated by one, so the
 * selected index stays fixed while the contents move under it. On finger up, a Timer task posts
 * messages every 10 ms to the handler, which eases the offset back to zero on the handler's thread
 * and then reports the centred item to the listener. Drawing waits until the first measure has set
 * the view size and text sizes.
 */
package com.quatetix.music.free.music.download.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 仿IOS的滚轮控件
 */

public class PickerView extends View {

	public float maxTextSize = 80f; // 最大文字大小
	public float minTextSize = 40f; // 最小文字大小
	public float maxAlpha = 255f; // 最大的透明度，范围为0~255的整数
	public float minAlpha = 120f; // 最小的透明度，范围为0~255的整数

	public int normalColor = 0x333333;// 画笔的初始颜色

	public Paint paint; // 画笔

	public float lastTouchY; // 上次触屏的Y坐标
	public float scrollOffset = 0f; // 滚动的偏移值

	public int viewWidth; // View的宽度
	public int viewHeight; // View的高度

	public int selectedIndex = 0; // 被选中item的索引

	public List<String> items; // 滚轮上显示的文字列表集合

	/**
	 * Set by onMeasure; onDraw paints nothing before it, because the view size and text sizes are
	 * still unset.
	 */
	public boolean initialized = false;

	public Timer timer;

	public OnSelectListener onSelectListener; // 选中监听

	/**
	 * Non-null only while the snap-back animation runs; the handler relies on that to notify the
	 * listener once when the animation ends.
	 */
	public ScrollTask scrollTask;

	public interface OnSelectListener {
		void onItemSelected(String item);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		timer = new Timer();
		items = new ArrayList<String>();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(normalColor);
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick moves 5 px toward zero and snaps once within 5 px, so an offset of 23 goes
			// 18, 13, 8, 3, then 0. A message still queued after the task was cancelled only
			// redraws, because notifySelected runs only while scrollTask is set.
			if (Math.abs(scrollOffset) < 5) {
				scrollOffset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else
				// 每次向0回弹5个像素
				scrollOffset -= Math.signum(scrollOffset) * 5;
			invalidate();
		}

	};

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (initialized)
			drawSelectedItem(canvas);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();

		// Replaces the 80/40 field defaults with 24 dp and 16 dp converted to pixels, so the row
		// height follows screen density.
		maxTextSize = DisplayUtil.dpToPx(getContext(), 24);
		minTextSize = DisplayUtil.dpToPx(getContext(), 16);

		initialized = true;

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
		}
		// Returning true keeps the view receiving the MOVE and UP events of the same gesture.
		return true;
	}

	public final void onTouchDown(MotionEvent event) {
		// A new touch stops any running snap-back, so the finger takes over from the current
		// offset.
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	public final void onTouchMove(MotionEvent event) {
		scrollOffset += event.getY() - lastTouchY;
		// Row height is 2.2 times the small text size, the same spacing drawItem uses between
		// rows.
		float itemHeight = minTextSize * 2.2f;

		// Past half a row, the list rotates by one and the offset is pulled back by a row, so the
		// neighbouring entry becomes selected without changing selectedIndex. With a 70.4 px row,
		// an offset of 40 rotates the list and becomes -30.4. At most one row is taken per move
		// event.
		if (scrollOffset > itemHeight / 2) {
			moveLastToFront();
			scrollOffset -= itemHeight;
		} else if (scrollOffset < -itemHeight / 2) {
			moveFirstToEnd();
			scrollOffset += itemHeight;
		}

		lastTouchY = event.getY();
		invalidate();
	}

	public final void onTouchUp(MotionEvent event) {
		// With no offset left there is nothing to animate, and no selection event is sent.
		if (Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
			return;
		}
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new ScrollTask(handler);
		// The first tick runs at once, then one runs every 10 ms until the handler cancels the
		// task.
		timer.schedule(scrollTask, 0, 10);
	}

	public class ScrollTask extends TimerTask {

		public Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// The timer thread only posts a message, so scrollOffset changes and invalidate happen
			// on the handler's thread.
			handler.sendMessage(handler.obtainMessage());
		}

	}

	/**
	 * 绘制被选中的文字
	 */
	public final void drawSelectedItem(Canvas canvas) {
		// 进度为当前偏移值相对于四分之一View高度的比例
		float scale = computeScale(viewHeight / 4f, scrollOffset);
		// 字体大小和透明度会根据scale产生变化
		float textSize = (maxTextSize - minTextSize) * scale + minTextSize;
		// With a view height of 400 the scale range is 100, so an offset of 50 gives scale 0.75
		// and an alpha of 120 + 0.75 × 135 = 221.
		paint.setTextSize(textSize);
		paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

		double x = viewWidth / 2.0;
		double y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		// FontMetrics top is negative and bottom is positive, so subtracting their mean puts the
		// text's vertical centre on y.
		double baseline = y - (fmi.bottom / 2.0 + fmi.top / 2.0);

		// 绘制被选中的文字
		paint.setColor(Color.WHITE);
		canvas.drawText(items.get(selectedIndex), (float) x, (float) baseline, paint);

		// 绘制其他的
		for (int i = 1; (selectedIndex - i) >= 0; i++)
			drawItem(canvas, i, -1);
		// Every other entry is drawn, not only the visible ones; rows beyond the scale range fall
		// to the smallest size and alpha.
		for (int i = 1; (selectedIndex + i) < items.size(); i++)
			drawItem(canvas, i, 1);
	}

	/**
	 * 绘制其它（未被选中）的文字
	 */
	public final void drawItem(Canvas canvas, int position, int direction) {
		// Distance from the centre line: position rows, plus the scroll offset signed by direction
		// (-1 above, 1 below).
		float distance = minTextSize * 2.2f * position + direction * scrollOffset;

		// 进度为该item偏移相对于四分之一View高度的比例
		float scale = computeScale(viewHeight / 4f, distance);
		// 字体大小和透明度会根据scale的变化而改变
		float textSize = (maxTextSize - minTextSize) * scale + minTextSize;

		paint.setTextSize(textSize);
		paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

		// Multiplying by direction again makes every row move with the offset. With an offset of
		// 10, the row below sits at centre + row + 10 and the row above at centre - row + 10.
		double y = (float) (viewHeight / 2.0 + direction * distance);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		double baseline = y - (fmi.bottom / 2.0 + fmi.top / 2.0);

		canvas.drawText(items.get(selectedIndex + direction * position), (float) (viewWidth / 2.0), (float) baseline, paint);
	}

	/**
	 * 把最后一个放到第一个的位置
	 */
	public final void moveLastToFront() {
		String last = items.get(items.size() - 1);
		// The list is changed in place, so the list given to setData must be non-empty and must
		// support remove and add.
		items.remove(items.size() - 1);
		items.add(0, last);
	}

	/**
	 * 把第一个放到最后的位置
	 */
	public final void moveFirstToEnd() {
		String first = items.get(0);
		items.remove(0);
		items.add(first);
	}

	public String getSelectedItem() {
		return items.get(selectedIndex);
	}

	/**
	 * 计算进度值
	 *
	 * @return 在[0,1]的范围内
	 */
	public final float computeScale(float maxValue, float currentValue) {
		// 二次函数图形 f(x) = 1 - (x/a)^2，小于0时取0
		float result = (float) (1 - Math.pow((currentValue / maxValue), 2));
		// This gives a quadratic falloff: the scale is 1 at the centre, 0.75 at half the range,
		// and 0 at or beyond the range.
		if (result < 0)
			result = 0;
		return result;
	}

	/**
	 * 添加选中监听事件
	 */
	public void setOnSelectListener(OnSelectListener selectListener) {
		this.onSelectListener = selectListener;
	}

	/**
	 * 通知选中事件发生
	 */
	public final void notifySelected() {
		if (this.onSelectListener != null) {
			this.onSelectListener.onItemSelected(items.get(selectedIndex));
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(List<String> items) {
		this.items = items;
		// Starts on the middle entry, so 5 items select index 2 and 6 items select index 3. The
		// list is kept by reference, not copied.
		this.selectedIndex = this.items.size() / 2;
		invalidate();
	}

	/**
	 * 通过名称设置选中项
	 */
	public void setSelected(String item) {
		// Selects the first entry equal to item; with no match, nothing changes.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(item)) {
				setSelected(i);
				break;
			}
		}
	}

	/**
	 * 通过索引设置选中项
	 */
	public void setSelected(int index) {
		selectedIndex = index;
		// Rotates the list until the chosen entry sits at size / 2, leaving room on both sides.
		// With 7 items and index 5, position is -2, and two moveFirstToEnd calls bring that entry
		// to index 3. The listener is not notified.
		int position = items.size() / 2 - selectedIndex;
		if (position < 0) {
			for (int i = 0; i < -position; i++) {
				moveFirstToEnd();
				selectedIndex--;
			}
		} else if (position > 0) {
			for (int i = 0; i < position; i++) {
				moveLastToFront();
				selectedIndex++;
			}
		}
		invalidate();
	}
}
