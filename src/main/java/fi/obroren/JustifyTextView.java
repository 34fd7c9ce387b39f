/*
 * Draws the view's text itself instead of calling the superclass, spreading each wrapped line's
 * characters across the full view width. onDraw takes line breaks from the view's Layout and uses
 * the paint prepared in the constructor. It draws each line at a baseline that starts one text
 * size down and grows by the line height per line.
 */
package fi.obroren;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView {
	public float  			lineY = 0f;
	public final TextPaint  textPaint;
	public int				viewWidth;
	public String			text;

	@Override
	public final void onDraw (Canvas canvas) {
		Layout  layout;
		int lineEnd;
		int lineStart;
		String  line;

		this.viewWidth = this.getMeasuredWidth();
		this.text = this.getText().toString();

		// The first baseline sits one text size below the top edge; padding is not added.
		this.lineY = this.getTextSize();
		layout = this.getLayout();

		for (int i = 0; i < layout.getLineCount(); i++) {
			float x = 0f;
			lineStart = layout.getLineStart(i);
			lineEnd = layout.getLineEnd(i);
			line = this.text.substring(lineStart, lineEnd);
			float width = Layout.getDesiredWidth(this.text, lineStart, lineEnd, this.textPaint);

			// Lines drawn unjustified at x = 0: empty lines, a single-line text, the last line,
			// and lines ending in a newline.
			if (!(line.length() == 0 || layout.getLineCount() == 1 || i == layout.getLineCount() - 1 || line.charAt(line.length() - 1) == '\n')) {
				float diffWidth = this.viewWidth - width;
				// Spare width is shared equally after every character, including the last.
				// Example: 30 px spare over a 10-character line adds 3 px after each character.
				float gap = diffWidth / line.length();

				for (int j = 0; j < line.length(); ++j) {
					String  currentChar = String.valueOf(line.charAt(j));
					float w = Layout.getDesiredWidth(currentChar, this.textPaint);
					canvas.drawText(currentChar, x, this.lineY, this.textPaint);
					x = (x + w + gap);
				}
			}
			else {
				canvas.drawText(line, 0f, this.lineY, this.textPaint);
			}

			this.lineY = (this.lineY + this.getLineHeight());
		}
	}

	/**
	 * Uses the view's own paint, set to the current text colour and drawable state, so onDraw
	 * matches the styled text.
	 */
	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.textPaint = this.getPaint();
		this.textPaint.setColor(this.getCurrentTextColor());
		this.textPaint.drawableState = this.getDrawableState();
	}
}
