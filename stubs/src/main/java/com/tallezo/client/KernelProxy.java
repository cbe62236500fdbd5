package com.tallezo.client;

import com.tallezo.client.dag.DagUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the connection to the math engine, which is not rebuilt here. It knows only the two
 * commands that WmiWorkbookUtil sends, adding and removing a library path of a kernel, and keeps
 * each kernel's library paths.
 */
public class KernelProxy {
	private static final KernelProxy INSTANCE = new KernelProxy();

	/** The two commands; group 1 says which, group 2 is the path as a string literal's contents. */
	private static final Pattern LIBRARY_COMMAND = Pattern
			.compile("_UIUtils:-wb(Add|Remove)LibRef\\( \"((?:[^\"\\\\]|\\\\.)*)\" \\);");

	private final Map<Integer, List<String>> libraryPaths = new HashMap<Integer, List<String>>();

	public static KernelProxy getInstance() {
		return INSTANCE;
	}

	/**
	 * Evaluates a command in a kernel on a thread of its own. The engine asks the listener about the
	 * workbook; on a true answer the path is added or removed and the end of evaluation is signalled
	 * on the stream "EVALEND". Any other command or answer is an error.
	 */
	public void internalEvaluate(final int kernelId, final KernelAdapter listener, final String command) {
		new Thread(new Runnable() {
			public void run() {
				Matcher matcher = LIBRARY_COMMAND.matcher(command);
				if (matcher.matches()) {
					KernelEvent request = new KernelEvent("WORKBOOK");
					listener.processWorkbook(request);
					if (DagUtil.createBooleanDag(true).equals(request.getResponseAsDag())) {
						String path = matcher.group(2).replaceAll("\\\\(.)", "$1");
						synchronized (libraryPaths) {
							List<String> paths = libraryPaths.computeIfAbsent(kernelId, id -> new ArrayList<String>());
							if ("Add".equals(matcher.group(1))) {
								paths.add(path);
							} else {
								paths.remove(path);
							}
						}
						listener.processComputationStateChange(new KernelEvent("EVALEND"));
						return;
					}
				}
				listener.processError(new KernelEvent("ERROR"));
			}
		}, "KernelProxy evaluation").start();
	}

	/** Returns the library paths that a kernel has. */
	public List<String> getLibraryPaths(int kernelId) {
		synchronized (libraryPaths) {
			return new ArrayList<String>(libraryPaths.getOrDefault(kernelId, new ArrayList<String>()));
		}
	}
}
