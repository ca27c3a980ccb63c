/*
 * Supplies one shared touch listener for TextViews whose text carries ClickableSpans. It maps the
 * touch point to a character offset and fires the span there on ACTION_UP. A DOWN over a link is
 * consumed, so the matching UP still reaches this listener; touches away from links return false
 * and get the view's normal handling.
 */
package com.jh.contact.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Chat text views: a tap on a link (URLSpan) in the text opens it; other touches pass through.
 */
public class ViewUtil {

	private static ViewUtil instance = new ViewUtil();

	private View.OnTouchListener linkedTextViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView widget = (TextView) v;
			CharSequence text = widget.getText();
			Layout layout = widget.getLayout();
			int action = event.getAction();
			// Only DOWN and UP are handled. Moves, cancels, text without spans and a view not yet
			// laid out all fall through to default handling.
			if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) || !(text instanceof Spanned) || layout == null) {
				return false;
			}
			// Turns view coordinates into layout coordinates by removing padding and adding
			// scroll. A touch at x 50 with 10 px of left padding and no scroll gives layout x 40.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			// Finds the line from y, then the character offset in that line nearest to x.
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
			if (links.length == 0) {
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				// When several spans overlap at the offset, only the first is fired.
				links[0].onClick(widget);
			}
			return true;
		}
	};

	public static ViewUtil getInstance() {
		return instance;
	}

	public View.OnTouchListener getLinkedTextViewListener() {
		return linkedTextViewListener;
	}
}
