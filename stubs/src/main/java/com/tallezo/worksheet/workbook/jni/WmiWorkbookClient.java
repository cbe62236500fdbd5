package com.tallezo.worksheet.workbook.jni;

import com.tallezo.util.WmiWorkbookUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/*
 * Replacement for the binding to the native workbook library, which can't be had here. A workbook
 * is a folder on disk, named as the workbook, in the folder that the system property
 * WmiWorkbookClient.folder names (default: the temporary folder): its subfolders are folders, its
 * .mw files worksheets and its other files attachments. An instance is one open workbook.
 */
public class WmiWorkbookClient {
	/** Thrown when no instance of a workbook is open. */
	public static class InstanceNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;

		public InstanceNotFoundException(String message) {
			super(message);
		}
	}

	/** Thrown when an instance of a workbook is open already. */
	public static class WmiInstanceAlreadyExistsException extends Exception {
		private static final long serialVersionUID = 1L;

		public WmiInstanceAlreadyExistsException(String message) {
			super(message);
		}
	}

	private static final Map<String, WmiWorkbookClient> instances = new HashMap<String, WmiWorkbookClient>();

	private final String name;

	private final File folder;

	private final Map<Path, Long> nodeIds = new HashMap<Path, Long>();

	private WmiWorkbookClient(String name) {
		this.name = name;
		this.folder = new File(getWorkbooksFolder(), name);
	}

	private static File getWorkbooksFolder() {
		return new File(System.getProperty("WmiWorkbookClient.folder", System.getProperty("java.io.tmpdir"))).getAbsoluteFile();
	}

	/** Returns the open instance of the named workbook. */
	public static synchronized WmiWorkbookClient getInstance(String name) throws InstanceNotFoundException {
		WmiWorkbookClient client = instances.get(name);
		if (client == null) {
			throw new InstanceNotFoundException("The workbook " + name + " is not open");
		}
		return client;
	}

	/** Opens the named workbook, making its folder if it is missing. */
	public static synchronized WmiWorkbookClient newInstance(String name) throws WmiInstanceAlreadyExistsException {
		if (instances.containsKey(name)) {
			throw new WmiInstanceAlreadyExistsException("The workbook " + name + " is open already");
		}
		WmiWorkbookClient client = new WmiWorkbookClient(name);
		client.folder.mkdirs();
		instances.put(name, client);
		return client;
	}

	public String getName() {
		return name;
	}

	/** Ends this instance. */
	public void close() {
		synchronized (WmiWorkbookClient.class) {
			instances.remove(name);
		}
	}

	/** Returns the workbook's folder. */
	public File getFolder() {
		return folder;
	}

	/** Returns the id of a file or folder of this workbook, the same for as long as it is open. */
	public synchronized long getNodeId(File file) {
		Path path = file.toPath().normalize();
		Long id = nodeIds.get(path);
		if (id == null) {
			id = Long.valueOf(nodeIds.size() + 1);
			nodeIds.put(path, id);
		}
		return id.longValue();
	}

	/** Returns the workbook folder that an absolute URI names; null for any other URI. */
	public static File getWorkbookFileForURI(String uri) {
		if (uri == null || !uri.startsWith(WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_ABSOLUTE)) {
			return null;
		}
		String path = uri.substring(WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_ABSOLUTE.length());
		int slash = path.indexOf('/');
		return new File(getWorkbooksFolder(), slash < 0 ? path : path.substring(0, slash));
	}

	/**
	 * Returns the file that a URI names: a relative URI in this workbook, an absolute one in the
	 * workbook that it names; null for any other URI.
	 */
	public File getFileForURI(String uri) {
		if (uri != null && uri.startsWith(WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_RELATIVE)) {
			return new File(folder, uri.substring(WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_RELATIVE.length()));
		}
		File workbook = getWorkbookFileForURI(uri);
		if (workbook == null) {
			return null;
		}
		return new File(workbook, uri.substring(WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_ABSOLUTE.length() + workbook.getName().length()));
	}

	/** Returns the existing file or folder of this workbook that a URI names, or null. */
	public File findFile(String uri) {
		File file = getFileForURI(uri);
		if (file != null && file.exists() && file.toPath().normalize().startsWith(folder.toPath())) {
			return file;
		}
		return null;
	}
}
