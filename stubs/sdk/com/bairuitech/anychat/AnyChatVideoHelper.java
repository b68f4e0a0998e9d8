/* Stand-in for the AnyChat video SDK (not served): the remote video renderer helper. */
package com.bairuitech.anychat;

import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Would render remote users' video into bound surfaces. The stand-in keeps the bindings (surface
 * index to user id) and draws nothing.
 */
public class AnyChatVideoHelper {
	private final List<SurfaceHolder> mHolders = new ArrayList<SurfaceHolder>();
	private final SparseIntArray mUsers = new SparseIntArray();

	/** Binds a surface and returns its index. */
	public int bindVideo(SurfaceHolder holder) {
		mHolders.add(holder);
		return mHolders.size() - 1;
	}

	public void SetVideoUser(int index, int userId) {
		mUsers.put(index, userId);
	}
}
