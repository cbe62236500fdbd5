package com.tallezo.worksheet.model;

/**
 * The tags of worksheet models.
 */
public enum WmiWorksheetTag {
	/** An embedded video player. */
	EC_VIDEO_PLAYER
}
