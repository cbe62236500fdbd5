package com.tallezo.mathdoc.components;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A tool bar button, with its icons from the class path.
 */
public class WmiToolBarButton extends JButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the icon of a class path resource.
	 * 
	 * @param folder
	 *            the resource's folder, separated by '/'
	 * @param file
	 *            the resource's file name
	 * @return the icon, or null when there is no such resource
	 */
	public static ImageIcon getImageIcon(String folder, String file) {
		URL url = WmiToolBarButton.class.getClassLoader().getResource(folder + "/" + file);
		return url == null ? null : new ImageIcon(url);
	}
}
