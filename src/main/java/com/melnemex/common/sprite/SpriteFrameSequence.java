/*
 * An ordered list of sprite frames plus a loop flag.
 */
package com.melnemex.common.sprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpriteFrameSequence {
	private List<SpriteFrame> sequence;
	private boolean loop;

	public SpriteFrameSequence(boolean loop, SpriteFrame... frames) {
		sequence = new ArrayList<SpriteFrame>();
		// The frames are copied into a new list, but getSequence and setSequence share the list
		// itself with callers.
		sequence.addAll(Arrays.asList(frames));

		this.loop = loop;
	}

	public List<SpriteFrame> getSequence() {
		return sequence;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setSequence(List<SpriteFrame> sequence) {
		this.sequence = sequence;
	}

}
