package com.tallezo.client.prettyprinter;

/*
 * Stand-in for the 2-D layout engine's formatter, which is not rebuilt here: the context a layout
 * box is made in. It holds nothing.
 */
public class LayoutFormatter {
}
