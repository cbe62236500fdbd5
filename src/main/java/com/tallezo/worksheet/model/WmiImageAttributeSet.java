package com.tallezo.worksheet.model;

import com.tallezo.mathdoc.model.WmiAttributeSet;

/**
 * The attributes of an image model.
 */
public class WmiImageAttributeSet extends WmiAttributeSet {
}
