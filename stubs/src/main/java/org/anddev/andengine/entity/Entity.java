/* Stand-in for AndEngine's Entity, without drawing: its children in order, its parent, position and visibility. */
package org.anddev.andengine.entity;

import java.util.ArrayList;

/**
 * This stub has no onUpdate, so children are never updated; AndEngine's Entity updates its
 * children and handlers each frame.
 */
public class Entity {
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private Entity mParent;
	private float mX;
	private float mY;
	private boolean mVisible = true;

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public void attachChild(final Entity pEntity) {
		pEntity.mParent = this;
		this.mChildren.add(pEntity);
	}

	public Entity getChild(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public void detachSelf() {
		if (this.mParent != null) {
			this.mParent.mChildren.remove(this);
			this.mParent = null;
		}
	}

	public boolean hasParent() {
		return this.mParent != null;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public boolean isVisible() {
		return this.mVisible;
	}
}
