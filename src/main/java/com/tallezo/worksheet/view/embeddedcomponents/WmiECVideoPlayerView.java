package com.tallezo.worksheet.view.embeddedcomponents;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;

/**
 * The view of an embedded video player, an EC_VIDEO_PLAYER model, playing a video of a workbook.
 */
public class WmiECVideoPlayerView extends WmiView {
	private static final long serialVersionUID = 1L;

	private final WmiWorkbookClient client;

	public WmiECVideoPlayerView(WmiModel model, WmiWorkbookClient client) {
		super(model);
		this.client = client;
	}

	/** Returns the client of the workbook that the video comes from. */
	public WmiWorkbookClient getClient() {
		return client;
	}
}
