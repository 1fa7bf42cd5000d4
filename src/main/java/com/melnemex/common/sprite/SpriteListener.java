/*
 * Notifications to a listener when a sprite finishes a loop or its sequence.
 */
package com.melnemex.common.sprite;

public interface SpriteListener {
	public void onSpriteLoopComplete(SpriteTile sprite);

	public void onSpriteSequenceDone(SpriteTile sprite);

}
