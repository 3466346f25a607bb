/* Stand-in for AndEngine's ChangeableText, without drawing: a text of at most its maximum length. */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Entity {
	private final Font mFont;
	private final int mMaximumLength;
	private String mText;

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pMaximumLength) {
		super(pX, pY);
		this.mFont = pFont;
		this.mMaximumLength = pMaximumLength;
		this.setText(pText);
	}

	public void setText(final String pText) {
		this.mText = pText.length() > this.mMaximumLength ? pText.substring(0, this.mMaximumLength) : pText;
	}

	public String getText() {
		return this.mText;
	}
}
